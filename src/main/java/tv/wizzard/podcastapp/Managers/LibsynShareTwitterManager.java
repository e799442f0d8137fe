/*
 * Twitter share channel that opens a tweet-compose web URL and hands it to an installed Twitter
 * app when one matches.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynShareTwitterManager extends LibsynShareManager {
    private Intent mTweetIntent;

    public LibsynShareTwitterManager(){
        super();
    }

    Intent getShareIntentObject(){
        return new Intent(Intent.ACTION_VIEW);
    }

    @Override
    Intent getShareIntent() {
        if(mTweetIntent == null) {
            String url;
            // Uses the simple message, so the handle, the "via web" text and the hashtag from
            // generateMessage are absent. The link goes into its own url parameter only when one
            // was stored, and both values are URL-encoded.
            if (hasLink())
                url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", Utils.urlEncode(generateSimpleMessage()), Utils.urlEncode(generateLink()));
            else
                url = String.format("https://twitter.com/intent/tweet?text=%s", Utils.urlEncode(generateSimpleMessage()));

            mTweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return mTweetIntent;
    }

    @Override
    void startActivity(Activity activity) {
        Intent intent = getShareIntent();

        // prefer an installed Twitter app over the browser
        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
        // Any package whose lowercased name starts with "com.twitter" is pinned; if several match,
        // the last one wins. If none match, the intent stays open to any viewer, such as a
        // browser.
        for ( ResolveInfo info : matches ) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        activity.startActivity(intent);
    }
}
