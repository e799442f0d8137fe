/*
 * Abstract base for an extra attached to a show, such as a wallpaper, PDF or bonus entry. It holds
 * a title, one of the TYPE_ constants and the Show. Subclasses must define the selection action,
 * the icon and a description. inflateAndConfigureView renders the entry with the same row layout
 * and the same filling steps as ContactItem.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;

public abstract class Extra {
    /**
     * Each subclass passes one of these to the constructor, and getType returns it.
     */
    public final static int TYPE_WALLPAPER = 0;
    public final static int TYPE_PDF = 1;
    public final static int TYPE_BONUS = 2;

    private final String mTitle;
    private int mType;
    protected  Show mShow;


    public Extra(String title, int type, Show show) {
        mTitle = title;
        mType = type;
        mShow = show;
    }

    public String getTitle() {
        return (mTitle);
    }

    public int getType() {
        return (mType);
    }

    abstract void extraSelected(Activity activity);
    abstract int getImageResourceId();

    abstract public String getDescription();

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        // Inflated without a parent; the title and icon are set only when their views exist in the
        // layout.
        View v = inflater.inflate(R.layout.extras_row_layout, null);

        TextView title = (TextView)v.findViewById(android.R.id.text1);
        if(title != null) {
            title.setText(getTitle());
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.extrasIcon);
        if (imageView != null) {
            imageView.setImageResource(getImageResourceId());
        }


        return (v);
    }

}
