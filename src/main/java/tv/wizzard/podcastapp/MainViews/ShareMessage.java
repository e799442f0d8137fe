package tv.wizzard.podcastapp.MainViews;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.LibsynShareMessageManager;
import tv.wizzard.podcastapp.Managers.LibsynShareManager;
import tv.wizzard.podcastapp.R;

/**
 * Share row that hands the element to LibsynShareMessageManager.
 */
public class ShareMessage extends ShareItem {
    public ShareMessage(String title, BaseContactElem contactElem) {
        super(title, TYPE_MESSAGE, contactElem);
    }

    @Override
    LibsynShareManager createShareManager() {
        // A text message carries the plain link, not HTML markup.
        LibsynShareManager manager = new LibsynShareMessageManager();
        // Set here because shareSelected sets only the element and bitly, leaving the HTML choice
        // to each row.
        manager.setUseHtml(false);
        return manager;
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_message_outline;
    }

    @Override
    public String getDescription() {
        return "Message";
    }
}
