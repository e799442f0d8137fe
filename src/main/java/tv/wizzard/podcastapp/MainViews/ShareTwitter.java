/*
 * Supplies the Twitter share manager, icon and "Twitter" label to ShareItem's share flow.
 */
package tv.wizzard.podcastapp.MainViews;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareTwitterManager;
import tv.wizzard.podcastapp.Managers.LibsynShareManager;
import tv.wizzard.podcastapp.R;

/**
 * Share row that hands the element to LibsynShareTwitterManager.
 */
public class ShareTwitter extends ShareItem {
    public ShareTwitter(String title, BaseContactElem contactElem) {
        // Always TYPE_TWITTER. The caller only chooses the title and element.
        super(title, TYPE_TWITTER, contactElem);
    }

    @Override
    LibsynShareManager createShareManager() {
        return new LibsynShareTwitterManager();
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
