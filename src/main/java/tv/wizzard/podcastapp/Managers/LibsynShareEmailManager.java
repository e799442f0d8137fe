/*
 * Email share channel that uses a mailto: SENDTO intent so only email apps match, and fills it
 * with the subject and HTML message from the base class.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import tv.wizzard.podcastapp.Utils.BitlyShorten;

public class LibsynShareEmailManager extends LibsynShareManager implements BitlyShorten.BitlyCallback {
    private Intent mEmailIntent;

    public LibsynShareEmailManager(){
        super();
    }

    Intent getShareIntentObject(){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        return intent;
    }

    @Override
    Intent getShareIntent() {
        // Built once and cached, so the subject and body reflect the link and titles present at
        // the first call. In the share flow that call comes after the URL has been stored.
        if(mEmailIntent == null) {
            mEmailIntent = getShareIntentObject();

            String title = generateSubject();
            mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            mEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(generateMessage()));
        }
        return mEmailIntent;
    }

    @Override
    void startActivity(Activity activity) {
        activity.startActivity(getShareIntent());
    }
}
