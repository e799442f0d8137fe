/*
 * Wraps playlist reads and writes on PodcastAppDatabaseHelper and keeps the contents of playlists
 * recomputed. determineAllPlaylists debounces requests with a one-second timer that calls
 * determineAllPlaylistNow. That method recomputes each playlist from queryPlaylists(true) and then
 * broadcasts DB_PLAYLIST_UPDATED, and while it runs, new requests are ignored through
 * mDeterminingPlaylist. createInitialRecords makes sure a show has a starred-only and a
 * downloaded-only playlist. removeFromPlaylist asks the user to confirm before marking the item's
 * order entry played and zeroing its order.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.DB.PlaylistDatabase;
import tv.wizzard.podcastapp.DB.PlaylistOrder;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

public class PlaylistManager {

    private static final String TAG = "PlaylistManager";
    private static PlaylistManager sPlaylistManager;
    /**
     * The pending debounce timer, cancelled and replaced on each request.
     */
    private Timer mDelayTimer;
    /**
     * True for the duration of determineAllPlaylistNow; determineAllPlaylists reads it to drop
     * requests made during a run.
     */
    private boolean mDeterminingPlaylist;

    public static PlaylistManager get() {
        if (sPlaylistManager == null) {
            sPlaylistManager = new PlaylistManager();
        }
        return sPlaylistManager;
    }

    private PlaylistManager() {
    }

    /**
     * Returns the helper's result unchanged.
     */
    public long updatePlaylist(Playlist playlist) {
        return PodcastAppDatabaseHelper.get().updatePlaylist(playlist);
    }

    /**
     * Returns null when no row matches the id.
     */
    public Playlist getPlaylist(long playlistId) {
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(playlistId);
        cursor.moveToFirst();
        Playlist playlist = null;
        if (!cursor.isAfterLast()) {
            playlist = cursor.getPlaylist();
        }
        cursor.close();
        return playlist;
    }

    /**
     * Synchronized so only one recompute runs at a time. An exception ends the walk early and is
     * logged at info level, but the broadcast is still sent and the flag is still cleared.
     */
    public synchronized void determineAllPlaylistNow() {
        mDeterminingPlaylist = true;
        PlaylistDatabase.PlaylistCursor cursor = null;
        try {
            cursor = PodcastAppDatabaseHelper.get().queryPlaylists(true);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Playlist playlist = cursor.getPlaylist();
                PodcastAppDatabaseHelper.get().determinePlaylist(playlist);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.i(TAG, "" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        // The bundle is empty, so receivers get only the action name.
        Bundle bundle = new Bundle();
        LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED", bundle);
        mDeterminingPlaylist = false;
    }

    /**
     * Each call cancels the pending timer, so a burst of calls leads to one recompute a second
     * after the last of them. Example: calls at 0 s and 0.5 s produce one run at about 1.5 s.
     */
    public void determineAllPlaylists() {
        if (mDeterminingPlaylist) return;

        if (mDelayTimer != null) mDelayTimer.cancel();

        // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule again; the
        // recompute runs on that Timer's background thread.
        mDelayTimer = new Timer();
        mDelayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                determineAllPlaylistNow();
            }
        }, 1000);
    }

    /**
     * For each of the two flag combinations it reuses the first matching playlist or creates one
     * stamped with the current time and saves it. It then recomputes that playlist.
     */
    public void createInitialRecords(long showDestId) {
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(showDestId, true, false);
        cursor.moveToFirst();

        Playlist entry = null;
        if (!cursor.isAfterLast()) {
            entry = cursor.getPlaylist();

        }

        if (entry == null) {
            entry = new Playlist();
            entry.setDestId(showDestId);
            entry.setTimeStamp(new Date(System.currentTimeMillis()));
            entry.setIncludeStarredOnly(true);
            updatePlaylist(entry);
        }

        // The first cursor is closed before the variable is reused for the second query.
        cursor.close();
        PodcastAppDatabaseHelper.get().determinePlaylist(entry);


        // Uses the same flags as getDownloadedPlaylist, where the first query matched
        // getStarredPlaylist.
        cursor = PodcastAppDatabaseHelper.get().queryPlaylist(showDestId, false, true);
        cursor.moveToFirst();
        entry = null;
        if (!cursor.isAfterLast()) {
            entry = cursor.getPlaylist();
        }
        if (entry == null) {
            entry = new Playlist();
            entry.setDestId(showDestId);
            entry.setTimeStamp(new Date(System.currentTimeMillis()));
            entry.setIncludeDownloadedOnly(true);
            updatePlaylist(entry);
        }
        cursor.close();
        PodcastAppDatabaseHelper.get().determinePlaylist(entry);
    }

    /**
     * Returns null when the show has no playlist for these flags.
     */
    public Playlist getStarredPlaylist(long showDestId) {
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(showDestId, true, false);
        cursor.moveToFirst();
        Playlist playlist = null;
        if (!cursor.isAfterLast()) {
            playlist = cursor.getPlaylist();
        }
        cursor.close();
        return playlist;
    }

    public Playlist getDownloadedPlaylist(long showDestId) {
        PlaylistDatabase.PlaylistCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylist(showDestId, false, true);
        cursor.moveToFirst();
        Playlist playlist = null;
        if (!cursor.isAfterLast()) {
            playlist = cursor.getPlaylist();
        }
        cursor.close();
        return playlist;
    }

    /**
     * Does nothing when the show has no such playlist.
     */
    public void removeShowStarredPlaylist(long showDestId) {
        Playlist playlist = getStarredPlaylist(showDestId);
        if (playlist == null)
            return;
        PodcastAppDatabaseHelper.get().removePlaylist(playlist.getId());
    }

    public void removeShowDownloadedPlaylist(long showDestId) {
        Playlist playlist = getDownloadedPlaylist(showDestId);
        if (playlist == null)
            return;
        PodcastAppDatabaseHelper.get().removePlaylist(playlist.getId());
    }

    /**
     * Passes false, unlike determineAllPlaylistNow; the caller owns the returned cursor and must
     * close it.
     */
    public Cursor queryPlaylists() {
        return PodcastAppDatabaseHelper.get().queryPlaylists(false);
    }

    public int queryMaxPlaylistOrder() {
        return PodcastAppDatabaseHelper.get().queryMaxPlaylistOrder();
    }

    public void removePlaylist(long playlistId) {
        PodcastAppDatabaseHelper.get().removePlaylist(playlistId);
    }

    /**
     * Nothing changes until the user confirms with Yes.
     */
    public void removeFromPlaylist(Context context, final Item item, final long playlistId) {
        new AlertDialog.Builder(context)
                .setTitle("Remove from playlist")
                .setMessage("Are you sure you want to remove \"" + item.getTitle() + "\" from playlist?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the order entry played and schedules a debounced recompute. The
                        // recompute runs about a second later, after the order has been set to 0.
                        // Listeners are then told about the item through DB_ITEM_UPDATED carrying
                        // its itemId.
                        PlaylistOrder playlistOrder =  PlaylistOrderManager.get().getPlaylistOrderByItemIdAndList(item.getItemId(), playlistId);
                        playlistOrder.setPlayed(true);
                        PlaylistOrderManager.get().updatePlaylistOrder(playlistOrder);
                        PlaylistManager.get().determineAllPlaylists();
                        PlaylistOrderManager.get().setOrderForEpisode(playlistId, item.getItemId(), 0);
                        Bundle bundle = new Bundle();
                        bundle.putLong("itemId", item.getItemId());
                        LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", bundle);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // "No" only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

}
