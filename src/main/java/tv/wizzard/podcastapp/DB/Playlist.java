/*
 * Holds a saved playlist's name, ordering, summary values and filter flags.
 * determineListDescriptor turns these settings into the ListDescriptor that selects its episodes.
 * setDisplayOrder stores a new position and persists the whole playlist through PlaylistManager.
 */
package tv.wizzard.podcastapp.DB;

import java.util.Date;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;

public class Playlist extends BaseDBElem {
    private long mId;
    private Date mTimeStamp;
    private String mName;
    private long mDestId;
    private boolean mIncludeDownloadedOnly;
    private boolean mIncludeStarredOnly;
    private boolean mIncludePlayed;
    /**
     * Written from the display order in setDisplayOrder.
     */
    private long mListOrder;
    private long mPlaylistDuration;
    private long mPlaylistCount;
    private String mNextShowTitle;
    private String mNextShowUrl;
    private String mNextEpisodeTitle;

    private boolean mIncludeVideo;
    private boolean mIncludeAudio;
    private boolean mIncludePremium;

    /**
     * Optional; when null, no date filter is passed on to the descriptor.
     */
    private Date mIncludeNewerThan;
    private String mFilterTerm;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        mTimeStamp = timeStamp;
    }

    public boolean getIncludeDownloadedOnly() {
        return mIncludeDownloadedOnly;
    }

    public void setIncludeDownloadedOnly(boolean includeDownloadedOnly) {
        mIncludeDownloadedOnly = includeDownloadedOnly;
    }

    public boolean getIncludeStarredOnly() {
        return mIncludeStarredOnly;
    }

    public void setIncludeStarredOnly(boolean includeStarredOnly) {
        mIncludeStarredOnly = includeStarredOnly;
    }

    public long getDestId() {
        return mDestId;
    }

    public void setDestId(long destId) {
        mDestId = destId;
    }

    /**
     * A nonzero destId gives the downloads descriptor when downloaded-only is set (checked first,
     * so it wins when both flags are set), else favorites when starred-only is set, else null. A
     * zero destId gives a playlist detail type offset by the id with every filter copied, e.g. id
     * 5 maps to TYPE_PLAYLIST_DETAIL_OFFSET + 5 with destination 0.
     */
    public ListDescriptor determineListDescriptor() {
        if (mDestId != 0) {
            if (mIncludeDownloadedOnly) {
                return new ListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS, mDestId);
            }
            if (mIncludeStarredOnly) {
                return new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES, mDestId);
            }
        } else {
            // playlists
            ListDescriptor ld = new ListDescriptor(LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET + (int) mId, 0);
            ld.setIsStar(mIncludeStarredOnly);
            ld.setIsDownload(mIncludeDownloadedOnly);
            ld.setSearchText(mFilterTerm);
            if (mIncludeNewerThan != null) {
                // Passed as milliseconds since the epoch.
                ld.setIncludeNewerThan(mIncludeNewerThan.getTime());
            }
            ld.setIsPlayed(mIncludePlayed);
            ld.setIncludeVideo(mIncludeVideo);
            ld.setIncludeAudio(mIncludeAudio);
            ld.setIncludePremium(mIncludePremium);
            return ld;
        }
        return null;
    }

    @Override
    public long getLibsynId() {
        return getId();
    }

    @Override
    public void setDisplayOrder(int displayOrder, LibsynListDescriptor unused) {
        setListOrder(displayOrder);
        PlaylistManager.get().updatePlaylist(this);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isIncludePlayed() {
        return mIncludePlayed;
    }

    public void setIncludePlayed(boolean includePlayed) {
        mIncludePlayed = includePlayed;
    }

    public boolean isIncludeAudio() {
        return mIncludeAudio;
    }

    public void setIncludeAudio(boolean includeAudio) {
        mIncludeAudio = includeAudio;
    }

    public boolean isIncludeVideo() {
        return mIncludeVideo;
    }

    public void setIncludeVideo(boolean includeVideo) {
        mIncludeVideo = includeVideo;
    }

    public Date getIncludeNewerThan() {
        return mIncludeNewerThan;
    }

    public void setIncludeNewerThan(Date includeNewerThan) {
        mIncludeNewerThan = includeNewerThan;
    }

    public String getFilterTerm() {
        return mFilterTerm;
    }

    public void setFilterTerm(String filterTerm) {
        mFilterTerm = filterTerm;
    }

    public boolean isIncludePremium() {
        return mIncludePremium;
    }

    public void setIncludePremium(boolean premium) {
        mIncludePremium = premium;
    }

    public long getListOrder() {
        return mListOrder;
    }

    public void setListOrder(long listOrder) {
        mListOrder = listOrder;
    }

    public long getPlaylistDuration() {
        return mPlaylistDuration;
    }

    public void setPlaylistDuration(long playlistDuration) {
        mPlaylistDuration = playlistDuration;
    }

    public long getPlaylistCount() {
        return mPlaylistCount;
    }

    public void setPlaylistCount(long playlistCount) {
        mPlaylistCount = playlistCount;
    }

    public String getNextShowTitle() {
        return mNextShowTitle;
    }

    public void setNextShowTitle(String nextShowTitle) {
        mNextShowTitle = nextShowTitle;
    }

    public String getNextShowUrl() {
        return mNextShowUrl;
    }

    public void setNextShowUrl(String nextShowUrl) {
        mNextShowUrl = nextShowUrl;
    }

    public String getNextEpisodeTitle() {
        return mNextEpisodeTitle;
    }

    public void setNextEpisodeTitle(String nextEpisodeTitle) {
        mNextEpisodeTitle = nextEpisodeTitle;
    }
}
