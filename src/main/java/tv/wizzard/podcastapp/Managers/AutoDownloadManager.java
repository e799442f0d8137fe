package tv.wizzard.podcastapp.Managers;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.SettingsFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class AutoDownloadManager {
    private static final String TAG = "AutoDownloadManager";

    // manageAutoDownloadsForShow():  Method to update which items should be shown as having
    // automatic downloads enabled
    public void manageAutoDownloadsForShow(Show theShow, Date startDate) {
        ItemDatabase.ItemCursor cursor = null;

        // Only bother doing this if an app destid is defined or the show was installed by the user
        // for normal display on the downloads page
        if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id)) ||
                (theShow.getInstallPosition() > 0)) {
            // The finally block makes sure the cursor is closed even if a query or an update
            // throws.
            try {
                // Get the list of items
                cursor = ItemManager.get().queryShowNewOrAutoDownloadItems(startDate, theShow.getDestId());

                // Negative counts mean no limit on enqueueing; -2 also turns on deleting played
                // items.
                int autoDownloadCount = SettingsFragment.getAutoDownloadCount();
                int i = 0;
                int j = 0;
                int numEnqueued = 0;
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Item item = cursor.getItem();
                    if ((autoDownloadCount < 0 || j < autoDownloadCount) &&
                            (checkAutoDownloadItem(item))) {
                        numEnqueued++;
                    }
                    j++;

                    // Don't let too many downloads get queued up
                    if (numEnqueued > 3) {
                        break;
                    }
                }
                cursor.close();

                // Now, see if we need to remove old ones
                cursor = ItemManager.get().queryAutoDownloadedItems(theShow.getDestId());
                while (cursor.moveToNext()) {
                    Item item = cursor.getItem();
                    // An item counts as played when its last play position is more than duration
                    // minus 30.
                    if (autoDownloadCount == -2) {
                        // Delete played items
                        if ((item.isPlayed()) && (item.getLastPlayed() > (item.getDuration() - 30))) {
                            // This item has been played & should be deleted
                            autoDeleteItem(item);
                        }
                    } else if ((autoDownloadCount > 0) && (i >= autoDownloadCount)) {
                        // Only want x number of items
                        autoDeleteItem(item);
                    }
                    i++;
                }
                cursor.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Internal method to process an item that is no longer to be auto downloaded.
    private void autoDeleteItem(Item item) {
        // Reset flags for this item
        item.setAutoDownload(false);
        ItemManager.get().updateItem(item);

        // Now delete the download
        DownloadsManager.get().deleteDownloads(item);
    }

    // Method used to determine if an item needs to be checked for download and initiate a download
    // of that item, if required
    private boolean checkAutoDownloadItem(Item item) {
        // Set the item to autodownload
        item.setAutoDownload(true);
        ItemManager.get().updateItem(item);

        // Only queue up if this item hasn't yet been downloaded and network requirements are met
        if (Utils.empty(item.getDownloaded()) &&
                (Utils.networkConnectionType(LibsynApp.getContext()).equals("WIFI") ||
                        !SettingsFragment.isAutoDownloadWifiOnly())) {
            DownloadsManager.get().startDownloads(item);
            return true;
        }
        return false;
    }
}
