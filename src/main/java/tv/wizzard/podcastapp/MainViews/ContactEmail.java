package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.R;

public class ContactEmail extends ContactItem {
    public ContactEmail(String title, BaseContactElem contactElem) {
        super(title, TYPE_EMAIL, contactElem);
    }

    @Override
    void contactSelected(Activity activity) {
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept email.
        // Uri.fromParts places the address as the scheme-specific part, encoding it as needed.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mContactElem.getEmail(), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContactElem.getTitle() + ": I have something to say...");
        activity.startActivity(emailIntent);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_email_outline;
    }

    @Override
    public String getDescription() {
        return "Email";
    }
}
