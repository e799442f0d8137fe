/*
 * Measures an image view as a square whose side is the height offered by the parent, ignoring the
 * offered width and both spec modes.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class HorizontalSquareImageView extends LibsynImageView {

    public HorizontalSquareImageView(Context context) {
        super(context);
    }

    public HorizontalSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalSquareImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For example, a 120-pixel-tall slot gives a 120x120 image whatever width is offered, which
     * fits rows whose height is fixed and width free.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Retrieve the available height
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Measure as a square with sides of that height
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
