/*
 * Button that sets its own fixed "Save to Gallery" label, ripple background and primary text color
 * in every constructor, overriding any text, background or text color given in layout attributes.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import tv.wizzard.podcastapp.R;

public class SaveGalleryButton extends Button {

    public SaveGalleryButton(Context context) {
        super(context);
        init();
    }

    public SaveGalleryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SaveGalleryButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SaveGalleryButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setText("Save to Gallery");

        // setBackground exists only from API 16 (JELLY_BEAN), so older versions apply the same
        // drawable through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(this.getResources().getDrawable(R.drawable.color_button_ripple));
        } else {
            setBackground(this.getResources().getDrawable(R.drawable.color_button_ripple));
        }
        setTextColor(getResources().getColor(R.color.text_primary));
    }
}
