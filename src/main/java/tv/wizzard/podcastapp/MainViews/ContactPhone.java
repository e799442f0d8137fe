/*
 * Contact row that opens the phone dialer with the element's number already filled in.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;

public class ContactPhone extends ContactItem {
    public ContactPhone(String title, BaseContactElem contactElem) {
        super(title, TYPE_PHONE, contactElem);
    }

    @Override
    void contactSelected(Activity activity) {
        // ACTION_DIAL only pre-fills the dialer and leaves placing the call to the user, so no
        // call permission is needed. The number is appended to "tel:" unchanged.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mContactElem.getPhone()));
        activity.startActivity(intent);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_phone_icon;
    }

    @Override
    public String getDescription() {
        return "Dialing";
    }
}
