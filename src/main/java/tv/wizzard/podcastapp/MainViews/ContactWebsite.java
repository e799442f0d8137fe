/*
 * Contact row that opens the element's website in the app's WebViewActivity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactWebsite extends ContactItem {
    public ContactWebsite(String title, BaseContactElem contactElem) {
        super(title, TYPE_WEBSITE, contactElem);
    }

    @Override
    void contactSelected(Activity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        // The website value is parsed as it stands, so it needs its own scheme; a bare host name
        // would not form an absolute URI.
        i.setData(Uri.parse(mContactElem.getWebsite()));
        activity.startActivity(i);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_website;
    }

    @Override
    public String getDescription() {
        return "Website";
    }
}
