package tv.wizzard.podcastapp.Managers;

import android.graphics.Color;
import android.graphics.PorterDuff;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

/**
 * Holds the background URL and the image view, and loads the image whenever either one changes.
 */
public class BgImageManager {
    private static BgImageManager sBgImageManager;
    private String mBgUrl;                              // Url for fullimage bg url
    private LibsynImageView mImageView;                 // View containing the image

    public static BgImageManager get() {
        if (sBgImageManager == null) {
            sBgImageManager = new BgImageManager();
        }

        return sBgImageManager;
    }

    /**
     * Reading the URL up front caches the stored preference before any view is attached.
     */
    private BgImageManager() {
        // Read the url from the preferences
        getBgUrl();
    }

    /**
     * A null cache triggers a re-read of the preference, so a missing preference is read again on
     * every call.
     */
    public String getBgUrl() {
        if (mBgUrl == null) {
            mBgUrl = Utils.readStringPreference("LibsynBgUrl");
        }
        return mBgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.mBgUrl = bgUrl;
        Utils.saveStringPreference(this.mBgUrl, "LibsynBgUrl");
        checkLoadImage();
    }

    public LibsynImageView getImageView() {
        return mImageView;
    }

    public void setImageView(LibsynImageView imageView) {
        this.mImageView = imageView;
        checkLoadImage();
    }

    // Internal method to determine if the image view should be updated
    private void checkLoadImage() {
        // First, see if we have all the components to load the image
        if (mImageView != null && mBgUrl != null && !Utils.empty(mBgUrl)) {
            mImageView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            // Loaded at 854 by 480, with the launcher icon used as the placeholder and as the
            // error image.
            mImageView.imageLoadUrl(LibsynApp.getContext(), mBgUrl, 854, 480,
                    R.drawable.ic_launcher, R.drawable.ic_launcher);
        } else if (mImageView != null) {
            mImageView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            mImageView.setImageDrawable(LibsynApp.getContext().getResources().getDrawable(R.drawable.ic_launcher));
        }
    }
}
