/*
 * Supplies the email share manager, icon and "Email" label to ShareItem's share flow.
 */
package tv.wizzard.podcastapp.MainViews;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareEmailManager;
import tv.wizzard.podcastapp.Managers.LibsynShareManager;
import tv.wizzard.podcastapp.R;

/**
 * Share row that hands the element to LibsynShareEmailManager.
 */
public class ShareEmail extends ShareItem {
    public ShareEmail(String title, BaseContactElem contactElem) {
        // Always TYPE_EMAIL. The caller only chooses the title and element.
        super(title, TYPE_EMAIL, contactElem);
    }

    @Override
    LibsynShareManager createShareManager() {
        return new LibsynShareEmailManager();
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
