/*
 * Facebook share channel that posts the share link through the SDK's ShareDialog instead of an
 * intent.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class LibsynShareFacebookManager extends LibsynShareManager {
    private ShareDialog mShareDialog;

    public LibsynShareFacebookManager(){
        super();
    }

    /**
     * Returns null so that sendIntent skips its resolve check for this channel.
     */
    Intent getShareIntentObject(){
        return null;
    }

    @Override
    Intent getShareIntent() {
        return null;
    }

    @Override
    void startActivity(Activity activity) {
        mShareDialog = new ShareDialog(activity);
        // Nothing is shown when the dialog cannot present link content or when no URL was stored.
        if (ShareDialog.canShow(ShareLinkContent.class) && hasLink()){
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(generateLink()));
            mShareDialog.show(builder.build());
        }
    }
}
