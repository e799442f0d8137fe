/*
 * Common base for share rows, where subclasses provide the share manager, icon and description.
 * shareSelected builds a new manager on each call, gives it the element and link shortening, and
 * sends the share intent labelled with the description. activityStopping forwards to the most
 * recently built manager. inflateAndConfigureView builds the row from the title and icon.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareManager;
import tv.wizzard.podcastapp.R;

/**
 * Base for a share row: the title, a TYPE_ constant and the element being shared, handed to the
 * row's LibsynShareManager with its link shortened.
 */
public abstract class ShareItem {
    /**
     * Each subclass passes one of these to the constructor, and getType returns it unchanged.
     */
    public final static int TYPE_EMAIL = 0;
    public final static int TYPE_MESSAGE = 1;
    public final static int TYPE_TWITTER = 2;
    public final static int TYPE_FACEBOOK = 3;

    private final String mTitle;
    private int mType;
    protected BaseContactElem mContactElem;
    /**
     * Stays null until the first shareSelected, which is why activityStopping checks for null.
     */
    private LibsynShareManager mShareManager;

    public ShareItem(String title, int type, BaseContactElem contactElem) {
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

    abstract LibsynShareManager createShareManager();
    abstract int getImageResourceId();

    abstract public String getDescription();

    void shareSelected(Activity activity) {
        // A new manager replaces the previous one on every selection, so activityStopping reaches
        // only the latest.
        mShareManager = createShareManager();
        mShareManager.setContactElem(mContactElem);
        mShareManager.setUseBitly(true);
        // The description becomes the label passed along with the intent.
        mShareManager.sendIntent(activity, getDescription());
    }

    // Dismisses the manager's "Working" dialog once the share activity has taken over.
    void activityStopping() {
        if (mShareManager != null) {
            mShareManager.activityStopping();
        }
    }

    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.extras_row_layout, null);

        TextView title = (TextView) v.findViewById(android.R.id.text1);
        // Either view may be absent from the layout, and that part is then skipped.
        if (title != null) {
            title.setText(getTitle());
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.extrasIcon);
        if (imageView != null) {
            imageView.setImageResource(getImageResourceId());
        }
        return (v);
    }
}
