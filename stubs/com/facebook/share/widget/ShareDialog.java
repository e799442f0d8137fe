// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: shares a link through the
// web, by opening Facebook's web share page for it from the activity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * No registerCallback, so share results are never reported back.
 */
public class ShareDialog {

    private static final String WEB_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    // The web share takes links only.
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        Uri link = content.getContentUrl();
        if (link == null) {
            return;
        }
        Uri share = Uri.parse(WEB_SHARE_URL + Uri.encode(link.toString()));
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, share));
    }
}
