/*
 * Lazily created singleton that passes playlist-order reads and writes to
 * PodcastAppDatabaseHelper. Its two lookups read the first row of a cursor, close the cursor, and
 * return null when no row matches.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.PlaylistOrder;
import tv.wizzard.podcastapp.DB.PlaylistOrderDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class PlaylistOrderManager {

    private static PlaylistOrderManager sPlaylistOrderManager;

    public static PlaylistOrderManager get() {
        if (sPlaylistOrderManager == null) {
            sPlaylistOrderManager = new PlaylistOrderManager();
        }
        return sPlaylistOrderManager;
    }

    private PlaylistOrderManager() {}

    /**
     * Returns the helper's result unchanged.
     */
    public long updatePlaylistOrder(PlaylistOrder entry) {
        return PodcastAppDatabaseHelper.get().updatePlaylistOrder(entry);
    }

    public PlaylistOrder getPlaylistOrder(long entryId) {
        PlaylistOrderDatabase.PlaylistOrderCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylistOrder(entryId);
        cursor.moveToFirst();
        PlaylistOrder entry = null;
        if (!cursor.isAfterLast()) {
            entry = cursor.getPlaylistOrder();
        }
        cursor.close();
        return entry;
    }

    public int getMaxOrderForPlaylistId(long playlistId) {
        return PodcastAppDatabaseHelper.get().getMaxOrderForPlaylistId(playlistId);
    }

    /**
     * removeFromPlaylist passes 0 here when it drops an item from a playlist.
     */
    public boolean setOrderForEpisode(long playlistId, long itemId, int order) {
        return PodcastAppDatabaseHelper.get().setOrderForEpisode(playlistId, itemId, order);
    }

    /**
     * If several rows match, only the first one is returned.
     */
    public PlaylistOrder getPlaylistOrderByItemIdAndList(long itemId, long playlistId) {
        PlaylistOrderDatabase.PlaylistOrderCursor cursor = PodcastAppDatabaseHelper.get().queryPlaylistOrderByItemIdAndList(itemId, playlistId);
        cursor.moveToFirst();
        PlaylistOrder entry = null;
        if (!cursor.isAfterLast()) {
            entry = cursor.getPlaylistOrder();
        }
        cursor.close();
        return entry;
    }
}
