/*
 * Contact row that opens the element's Facebook address inside the app's WebViewActivity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactFacebook extends ContactItem {
    public ContactFacebook(String title, BaseContactElem contactElem) {
        super(title, TYPE_FACEBOOK, contactElem);
    }

    @Override
    void contactSelected(Activity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        // The stored value is parsed as a complete URI as it stands, so it must already include
        // its scheme, unlike the Twitter row, which only appends a handle.
        i.setData(Uri.parse(mContactElem.getFacebook()));
        activity.startActivity(i);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_facebook_outline;
    }

    @Override
    public String getDescription() {
        return "Facebook";
    }
}
