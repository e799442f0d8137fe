/*
 * SMS share channel that uses a smsto: SENDTO intent and carries the generated message in the
 * sms_body extra.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.Utils.BitlyShorten;

public class LibsynShareMessageManager extends LibsynShareManager implements BitlyShorten.BitlyCallback {
    private Intent mSmsIntent;

    public LibsynShareMessageManager() {
        super();
    }

    Intent getShareIntentObject(){
        Uri uri = Uri.parse("smsto:");
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    @Override
    Intent getShareIntent() {
        // Built once and cached, so the message is fixed at the first call and contains HTML link
        // markup while mUseHtml keeps its default of true.
        if(mSmsIntent == null) {
            mSmsIntent = getShareIntentObject();
            mSmsIntent.putExtra("sms_body", generateMessage());
        }
        return mSmsIntent;
    }

    @Override
    void startActivity(Activity activity) {
        activity.startActivity(getShareIntent());
    }
}
