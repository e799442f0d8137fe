/*
 * Handles episode downloads through the system DownloadManager and keeps one downloads-table row
 * per request. startDownloads enqueues the episode and its extras, recording each row's system id,
 * item id, source URL, relative path and URL_TYPE ordinal. A main-thread polling chain reads those
 * rows once a second, reports episode progress to the listeners and hands finished ones to
 * downloadFinished, which the completion broadcast also calls. downloadFinished removes the row,
 * then sets the item's path or deletes everything. The table is the state shared by enqueueing,
 * polling, completion and deletion.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.TaskStackBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.wizzard.podcastapp.DB.Downloads;
import tv.wizzard.podcastapp.DB.DownloadsDatabase;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Downloads episodes through the system DownloadManager into the item's directory under the
 * external dir (appId/itemId/), with the bonus and wallpaper files beside the episode. Each request
 * has a row in the downloads table until the system reports it finished. Pending downloads are
 * polled once a second for progress; a finished one is also caught from ACTION_DOWNLOAD_COMPLETE.
 */
public class DownloadsManager {
    private static final String TAG = "DownloadsManager";
    /**
     * In milliseconds, used as the delay between polls.
     */
    private static final long POLL_INTERVAL = 1000;
    private static DownloadsManager sDownloadsManager;

    private final DownloadManager mDownloadManager;
    /**
     * Bound to the main looper, so polling and mPolling run on the main thread whichever thread
     * calls startDownloads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets listeners register or unregister while progress is being
     * delivered, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ProgressListener> mProgressListeners = new CopyOnWriteArrayList<ProgressListener>();
    // Only touched on the main thread
    private boolean mPolling;

    /**
     * Synchronized, so the completion receiver is registered only once even under concurrent first
     * calls.
     */
    public static synchronized DownloadsManager get() {
        if (sDownloadsManager == null) {
            sDownloadsManager = new DownloadsManager();
        }
        return sDownloadsManager;
    }

    private DownloadsManager() {
        Context context = LibsynApp.getContext();
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes -1 when the extra is missing. downloadFinished returns early for any id
                // that has no row.
                downloadFinished(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider is another app, so the receiver must be exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }

        // Downloads left over from an earlier run are followed as well
        startPolling();
    }

    public void registerProgressListener(ProgressListener listener) {
        // addIfAbsent keeps one listener from getting each progress call twice.
        mProgressListeners.addIfAbsent(listener);
    }

    public void unregisterProgressListener(ProgressListener listener) {
        mProgressListeners.remove(listener);
    }

    /**
     * Enqueues the episode, and its bonus and wallpaper files when it has them. Locked items and
     * items already downloaded or downloading are left alone.
     */
    public void startDownloads(Item item) {
        // Only the episode's own row is checked for a pending download, so one pending request
        // blocks a second start.
        if (item.locked() || !Utils.empty(item.getDownloaded()) || Utils.empty(item.getUrl())
                || findDownload(item.getItemId(), Utils.URL_TYPE.MASTER) != null) {
            return;
        }
        // The show supplies the app id for the directory, so without a show nothing is enqueued.
        Show show = ShowManager.get().getShow(item.getDestId());
        if (show == null) {
            return;
        }

        String itemIdStr = Long.toString(item.getItemId());
        // The app-level directory is requested before the item's own directory inside it.
        Utils.getExternalDir(show.getAppId(), null, true);
        File dir = Utils.getExternalDir(show.getAppId(), itemIdStr, true);
        // A relative form is stored in the table. For example, app id 12 and item 345 give
        // "12/345", and each row's path becomes "12/345/" plus the file name.
        String relativeDir = show.getAppId() + "/" + itemIdStr;

        // File names follow Item: the episode named from its plain url, the extras from their
        // authorised urls
        enqueue(item, item.getDownloadUri().toString(), Utils.getFileNameFromUrl(item.getUrl(), Utils.URL_TYPE.MASTER),
                Utils.URL_TYPE.MASTER, dir, relativeDir, item.getTitle());
        // Bonus and wallpaper are enqueued only when their URL is non-empty, under their own
        // URL_TYPE.
        if (!Utils.empty(item.getBonus())) {
            enqueue(item, item.getBonus(), Utils.getFileNameFromUrl(item.getBonus(), Utils.URL_TYPE.BONUS),
                    Utils.URL_TYPE.BONUS, dir, relativeDir, "Bonus: " + item.getTitle());
        }
        if (!Utils.empty(item.getWallpaper())) {
            enqueue(item, item.getWallpaper(), Utils.getFileNameFromUrl(item.getWallpaper(), Utils.URL_TYPE.WALLPAPER),
                    Utils.URL_TYPE.WALLPAPER, dir, relativeDir, "Wallpaper: " + item.getTitle());
        }
        // Does nothing when a polling chain is already running.
        startPolling();
    }

    private void enqueue(Item item, String url, String fileName, Utils.URL_TYPE type, File dir, String relativeDir, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(dir, fileName)));
        request.setTitle(title);
        // The system download id returned here is the key of the table row written below.
        long downloadId = mDownloadManager.enqueue(request);

        Downloads downloads = new Downloads(downloadId);
        downloads.setItemId(item.getItemId());
        downloads.setSourceUrl(url);
        downloads.setDestPath(relativeDir + "/" + fileName);
        // The ordinal is stored, so rows written earlier are read correctly only while URL_TYPE
        // keeps its order.
        downloads.setType(type.ordinal());
        PodcastAppDatabaseHelper.get().updateDownloads(downloads);
    }

    /**
     * Cancels the item's pending downloads, deletes its files and marks it not downloaded.
     */
    public void deleteDownloads(Item item) {
        PodcastAppDatabaseHelper helper = PodcastAppDatabaseHelper.get();
        // Loops over every URL type, so the extras' rows go too. The while loop ends only once
        // removeDownloads deletes the row it just found.
        for (Utils.URL_TYPE type : Utils.URL_TYPE.values()) {
            Downloads downloads;
            while ((downloads = findDownload(item.getItemId(), type)) != null) {
                // Removing from the system DownloadManager cancels the download and deletes any
                // partial file.
                mDownloadManager.remove(downloads.getDownloadsId());
                helper.removeDownloads(downloads.getDownloadsId());
            }
        }

        if (!Utils.empty(item.getDownloaded())) {
            // The downloaded value is the relative path set in downloadFinished, so it is resolved
            // against the base external directory.
            new File(Utils.getExternalDir(null, null, false), item.getDownloaded()).delete();
        }
        Show show = ShowManager.get().getShow(item.getDestId());
        if (show != null) {
            File dir = Utils.getExternalDir(show.getAppId(), Long.toString(item.getItemId()), false);
            // listFiles returns null when the directory does not exist, and then the loop is
            // skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            // The directory delete succeeds only after the loop has emptied it.
            dir.delete();
        }

        item.setDownloaded(null);
        ItemManager.get().updateItem(item);
        // Saves the cleared path first, then recomputes playlists and broadcasts, so listeners
        // read the new state.
        itemChanged(item.getItemId());
    }

    /**
     * A downloaded or downloading item is deleted after the user agrees; any other is downloaded.
     * The callback gets whether the item is now downloading.
     */
    public void toggleDownloads(Context context, boolean isDownloaded, final Item item, final DownloadToggleCallback callback) {
        // A pending episode row counts as downloaded, so tapping during a download offers to
        // cancel it.
        if (isDownloaded || findDownload(item.getItemId(), Utils.URL_TYPE.MASTER) != null) {
            new AlertDialog.Builder(context)
                    .setTitle("Delete Download")
                    .setMessage("Are you sure you want to delete the download of \"" + item.getTitle() + "\"?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDownloads(item);
                            // The callback runs only on Yes. No leaves everything untouched and
                            // never calls it.
                            callback.downloadToggled(false);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            startDownloads(item);
            // Reports true after startDownloads, whether or not that call enqueued anything.
            callback.downloadToggled(true);
        }
    }

    /**
     * Opens the episode of a running download whose notification was tapped.
     */
    public void downloadNotificationClicked(long downloadId) {
        Downloads downloads = findDownload(downloadId);
        if (downloads == null) {
            return;
        }
        Item item = ItemManager.get().getItem(downloads.getItemId());
        if (item == null) {
            return;
        }
        TaskStackBuilder builder = RestoreViewManager.get().buildBackStackFromList(
                new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, item.getDestId()), item.getItemId());
        if (builder != null) {
            builder.startActivities();
        }
    }

    /**
     * Handles a download the system reports finished. The episode's success sets the item's
     * downloaded path; its failure removes whatever the item had downloaded.
     */
    private void downloadFinished(long downloadId) {
        Downloads downloads = findDownload(downloadId);
        if (downloads == null) {
            return;
        }
        // Defaults to failed when the system has no record, either a null or an empty cursor, so
        // such rows are cleaned up.
        int status = DownloadManager.STATUS_FAILED;
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        // Still pending, running or paused downloads are left for polling to finish later.
        if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
            return;
        }

        // The row is removed before the type check, so the extras' rows are cleared too and
        // polling stops seeing them.
        PodcastAppDatabaseHelper.get().removeDownloads(downloadId);
        // Only the episode's own download changes the item; the bonus and wallpaper results are
        // dropped here.
        if (downloads.getType() != Utils.URL_TYPE.MASTER.ordinal()) {
            return;
        }
        Item item = ItemManager.get().getItem(downloads.getItemId());
        if (item == null) {
            return;
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Stores the relative path, for example "12/345/" plus the file name.
            item.setDownloaded(downloads.getDestPath());
            ItemManager.get().updateItem(item);
            itemChanged(item.getItemId());
        } else {
            // A failed episode cancels the item's other pending files as well and clears its
            // downloaded path.
            deleteDownloads(item);
        }
    }

    private void itemChanged(long itemId) {
        PlaylistManager.get().determineAllPlaylists();
        Bundle args = new Bundle();
        args.putLong("itemId", itemId);
        // Receivers identify the changed item by the "itemId" long extra.
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", args);
    }

    private Downloads findDownload(long downloadId) {
        // Reads the row for one system download id. Callers treat null as no row.
        DownloadsDatabase.DownloadsCursor cursor = PodcastAppDatabaseHelper.get().queryDownload(downloadId);
        cursor.moveToFirst();
        Downloads downloads = cursor.getDownloads();
        cursor.close();
        return downloads;
    }

    private Downloads findDownload(long itemId, Utils.URL_TYPE type) {
        // Reads the first row for this item and type, if any. Callers treat null as no row.
        DownloadsDatabase.DownloadsCursor cursor = PodcastAppDatabaseHelper.get().queryDownload(itemId, type.ordinal());
        cursor.moveToFirst();
        Downloads downloads = cursor.getDownloads();
        cursor.close();
        return downloads;
    }

    /**
     * Reposts itself every POLL_INTERVAL while any download runs. Otherwise it clears mPolling so
     * the next startPolling can begin a new chain.
     */
    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pollDownloads()) {
                mHandler.postDelayed(this, POLL_INTERVAL);
            } else {
                mPolling = false;
            }
        }
    };

    /**
     * The check and set happen in a main-thread post, so only one chain ever runs. For example,
     * when the constructor and startDownloads both call this, the second post finds mPolling true
     * and does nothing.
     */
    private void startPolling() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPolling) {
                    mPolling = true;
                    mPollRunnable.run();
                }
            }
        });
    }

    /**
     * Sends each running episode download's progress to the listeners and finishes the downloads
     * the system is done with. Returns whether any download is still running.
     */
    private boolean pollDownloads() {
        // Rows are copied out and the cursor closed first, because downloadFinished deletes rows
        // and runs its own queries.
        ArrayList<Downloads> pending = new ArrayList<Downloads>();
        DownloadsDatabase.DownloadsCursor downloadsCursor = PodcastAppDatabaseHelper.get().queryAllDownloads();
        while (downloadsCursor.moveToNext()) {
            pending.add(downloadsCursor.getDownloads());
        }
        downloadsCursor.close();

        boolean running = false;
        for (Downloads downloads : pending) {
            // These defaults treat a missing system record as failed, and total stays -1 when no
            // size is known.
            int status = DownloadManager.STATUS_FAILED;
            long soFar = 0;
            long total = -1;
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloads.getDownloadsId()));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }
                cursor.close();
            }
            // A finished download is completed here and not counted as running, even if its
            // broadcast was missed.
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                downloadFinished(downloads.getDownloadsId());
                continue;
            }
            // Extras keep polling alive, but listeners only hear about the episode download.
            running = true;
            if (downloads.getType() == Utils.URL_TYPE.MASTER.ordinal()) {
                for (ProgressListener listener : mProgressListeners) {
                    listener.onProgressReceived(downloads.getItemId(), soFar, total);
                }
            }
        }
        return running;
    }

    public interface ProgressListener {
        /**
         * Receives the system's byte counts. fileSize is -1 when the system has no record of the
         * download.
         */
        void onProgressReceived(long itemId, long downloaded, long fileSize);
    }

    public interface DownloadToggleCallback {
        /**
         * isOn is true after downloads were started and false after a confirmed delete.
         */
        void downloadToggled(boolean isOn);
    }
}
