/*
 * Supplies the Facebook share manager, icon and "Facebook" label to ShareItem's share flow.
 */
package tv.wizzard.podcastapp.MainViews;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareFacebookManager;
import tv.wizzard.podcastapp.Managers.LibsynShareManager;
import tv.wizzard.podcastapp.R;

/**
 * Share row that hands the element to LibsynShareFacebookManager.
 */
public class ShareFacebook extends ShareItem {
    public ShareFacebook(String title, BaseContactElem contactElem) {
        // Always TYPE_FACEBOOK. The caller only chooses the title and element.
        super(title, TYPE_FACEBOOK, contactElem);
    }

    @Override
    LibsynShareManager createShareManager() {
        return new LibsynShareFacebookManager();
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
