/*
 * Abstract base for one entry in a contact list. It holds a display title, one of the TYPE_
 * constants and the contact element whose details subclasses read. Subclasses supply the action
 * run on selection, the row icon and a short description. inflateAndConfigureView builds the row
 * from the shared extras layout using that title and icon.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;

public abstract class ContactItem {
    /**
     * Each subclass passes its own constant to the constructor, so getType identifies the row
     * kind, from 0 for email up to 6 for troubleshooting.
     */
    public final static int TYPE_EMAIL = 0;
    public final static int TYPE_FACEBOOK = 1;
    public final static int TYPE_PHONE = 2;
    public final static int TYPE_TWITTER = 3;
    public final static int TYPE_WEBSITE = 4;
    public final static int TYPE_RATE = 5;
    public final static int TYPE_TROUBLE = 6;

    private final String mTitle;
    private int mType;
    protected BaseContactElem mContactElem;

    public ContactItem(String title, int type, BaseContactElem contactElem) {
        mTitle = title;
        mType = type;
        mContactElem = contactElem;
    }

    public String getTitle() {
        return (mTitle);
    }

    public int getType() {
        return (mType);
    }

    abstract void contactSelected(Activity activity);
    abstract int getImageResourceId();

    abstract public String getDescription();

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        // Inflated with no parent; the title and icon views are each filled only when found in the
        // layout, so a layout lacking one still renders.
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
