/*
 * Contact row that opens the element's Twitter profile in the app's WebViewActivity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactTwitter extends ContactItem {
    public ContactTwitter(String title, BaseContactElem contactElem) {
        super(title, TYPE_TWITTER, contactElem);
    }

    @Override
    void contactSelected(Activity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.setData(Uri.parse("http://www.twitter.com/" + mContactElem.getTwitter()));
        activity.startActivity(i);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_twitter_outline;
    }

    @Override
    public String getDescription() {
        return "Twitter";
    }
}
