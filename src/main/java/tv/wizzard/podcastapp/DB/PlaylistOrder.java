package tv.wizzard.podcastapp.DB;

/**
 * One row of playlist_order: an episode's place in a playlist and whether it was played there.
 * The id stays 0 until the row is stored.
 */
public class PlaylistOrder {
    private long mId;
    private long mItemId;
    private long mPlaylistId;
    /**
     * The episode's position inside this one playlist. It is separate from list_order in
     * playlists, which orders the playlists themselves.
     */
    private int mDisplayOrder;
    /**
     * Kept per row, so one episode can be played in one list and not in another.
     */
    private boolean mPlayed;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public long getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(long playlistId) {
        mPlaylistId = playlistId;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        mDisplayOrder = displayOrder;
    }

    public boolean isPlayed() {
        return mPlayed;
    }

    public void setPlayed(boolean played) {
        mPlayed = played;
    }
}
