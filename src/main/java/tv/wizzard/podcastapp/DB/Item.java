/*
 * Holds one episode's stored fields and derives the addresses used to fetch or play it. URLs for
 * gated resources go through authBuildUrl, which removes any existing auth_token path segment and,
 * while the user is logged in, adds the token for the item's destination. checkAlreadyDownloaded
 * first moves a file from the legacy location into the per-item directory, then looks for the file
 * there and records its relative path in mDownloaded. The URI getters resolve that path against
 * the external storage root when it is set, and otherwise build a remote URL. setDisplayOrder
 * saves the item's position in a playlist and then persists the item through ItemManager.
 */
package tv.wizzard.podcastapp.DB;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Date;

import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistOrderManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

public class Item extends BaseDBElem {
    private static final String TAG = "Item";

    /**
     * Stays -1 until setId is called, since the constructor sets only the item id.
     */
    private long mId = -1;
    /**
     * Set only by the constructor, with no setter, and also returned as the Libsyn id.
     */
    private long mItemId;
    private long mDestId;
    private long mItemCategoryId;
    private String mTitle;
    private String mBody;
    private String mBodyDirty;
    private String mUrl;
    private String mLowUrl;
    private String mFileClass;
    private String mLowFileClass;
    private String mPermalink;
    private String mCommentUrl;
    private String mWallpaper;
    private String mPdf;
    private String mBonus;
    private String mBonusTitle;
    private String mBonusWallpaperTitle;
    private String mBonusPdfTitle;
    private String mBonusFileClass;
    /**
     * Relative path "destTag/itemId/fileName" under the external storage root, written by
     * checkAlreadyDownloaded; a non-empty value makes the URI getters return a local file instead
     * of a remote URL.
     */
    private String mDownloaded;
    /**
     * Cleared by setPlayed whatever value is passed to it.
     */
    private boolean mIsNew;
    private boolean mAutoDownload;
    private boolean mStar;

    private String mBgImage;
    private String mThumb;

    private int mDuration;
    private int mFileSize;

    private String mReleased;
    private Date mTimeStamp;
    private Date mUpdateTimestamp;
    private boolean mIsPlayed;
    private int mLastPlayed;
    private int mLowDuration;
    private int mLowFileSize;
    private boolean mIsLockable;
    private boolean mIsPlaying;

    private Date mSortDate;

    private Date mStarSortDate;

    public Item(long itemId) {
        mItemId = itemId;
    }

    @Override
    public long getLibsynId() {
        return getItemId();
    }

    @Override
    public void setDisplayOrder(int displayOrder, LibsynListDescriptor listDescriptor) {
        // The cast throws ClassCastException unless the descriptor is a ListDescriptor; only a
        // positive playlist id stores a per-playlist position.
        long playlistId = ((ListDescriptor) listDescriptor).getPlaylistId();
        if (playlistId > 0) {
            PlaylistOrderManager.get().setOrderForEpisode(playlistId, getItemId(), displayOrder);
        }
        // Runs in both cases, so the item row is written even when no playlist order was saved.
        ItemManager.get().updateItem(this);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getItemId() {
        return mItemId;
    }

    public long getDestId() {
        return mDestId;
    }

    public void setDestId(long destId) {
        mDestId = destId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBodyDirty() {
        return mBodyDirty;
    }

    public void setBodyDirty(String bodyDirty) {
        mBodyDirty = bodyDirty;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getAuthUrl() {
        // Uses the master URL, not the low-quality one.
        return authBuildUrl(mUrl);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFileClass() {
        return mFileClass;
    }

    public void setFileClass(String fileClass) {
        mFileClass = fileClass;
    }

    public String getPermalink() {
        return mPermalink;
    }

    public void setPermalink(String permalink) {
        mPermalink = permalink;
    }

    public String getBgImage() {
        return mBgImage;
    }

    public void setBgImage(String bgImage) {
        mBgImage = bgImage;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    /**
     * Returns the token-adjusted URL rather than raw mBonus, as getPdf and getWallpaper do for
     * their fields.
     */
    public String getBonus() {
        return authBuildUrl(mBonus);
    }

    private String authBuildUrl(String url) {
        if (url == null) {
            return null;
        }

        String retUrl = url.replaceFirst("/auth_token/.+?/", "/");

        if (LoginFragment.isLoggedIn()) {
            try {
                // insert the auth token before the query string, or append it to the url
                int paramIndex = retUrl.indexOf("?");
                if (paramIndex != -1) {
                    retUrl = new StringBuilder(retUrl).insert(paramIndex, "/auth_token/" + LoginFragment.getLoginToken(getDestId())).toString();
                } else {
                    retUrl += "/auth_token/" + LoginFragment.getLoginToken(getDestId());
                }
            } catch (Exception ignored) {}
        }
        return retUrl;

    }

    public void setBonus(String bonus) {
        mBonus = bonus;
    }

    public String getPdf() {
        return authBuildUrl(mPdf);
    }

    public void setPdf(String pdf) {
        mPdf = pdf;
    }

    public String getWallpaper() {
        return authBuildUrl(mWallpaper);
    }

    public void setWallpaper(String wallpaper) {
        mWallpaper = wallpaper;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        // A zero duration is stored as 7200, so this setter never stores 0; negative values are
        // kept as given.
        if (duration == 0) {
            duration = 7200;
        }
        mDuration = duration;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    public boolean isStar() {
        return mStar;
    }

    public void setStar(boolean star) {
        mStar = star;
    }

    public String getDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(String downloaded) {
        mDownloaded = downloaded;
    }

    public String getReleased() {
        return mReleased;
    }

    public void setReleased(String released) {
        mReleased = released;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        mTimeStamp = timeStamp;
    }

    public int getLastPlayed() {
        return mLastPlayed;
    }

    public void setLastPlayed(int lastPlayed) {
        mLastPlayed = lastPlayed;
    }

    public String getLowUrl() {
        return mLowUrl;
    }

    public void setLowUrl(String lowUrl) {
        mLowUrl = lowUrl;
    }

    public int getLowDuration() {
        return mLowDuration;
    }

    public void setLowDuration(int lowDuration) {
        mLowDuration = lowDuration;
    }

    public int getLowFileSize() {
        return mLowFileSize;
    }

    public void setLowFileSize(int lowFileSize) {
        mLowFileSize = lowFileSize;
    }

    public String getLowFileClass() {
        return mLowFileClass;
    }

    public void setLowFileClass(String lowFileClass) {
        mLowFileClass = lowFileClass;
    }

    public Date getUpdateTimestamp() {
        return mUpdateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        mUpdateTimestamp = updateTimestamp;
    }

    public boolean isPlayed() {
        return mIsPlayed;
    }

    public void setPlayed(boolean isPlayed) {
        // Marking the item as played or unplayed clears the new flag in both cases.
        mIsNew = false;
        mIsPlayed = isPlayed;
    }

    public Date getSortDate() {
        return mSortDate;
    }

    public void setSortDate(Date sortDate) {
        mSortDate = sortDate;
    }

    public Date getStarSortDate() {
        return mStarSortDate;
    }

    public void setStarSortDate(Date starSortDate) {
        mStarSortDate = starSortDate;
    }

    public boolean isLockable() {
        return mIsLockable;
    }

    public void setLockable(boolean isLockable) {
        mIsLockable = isLockable;
    }

    public String getBonusFileClass() {
        return mBonusFileClass;
    }

    public void setBonusFileClass(String bonusFileClass) {
        mBonusFileClass = bonusFileClass;
    }

    public String getBonusTitle() {
        return mBonusTitle;
    }

    public void setBonusTitle(String bonusTitle) {
        mBonusTitle = bonusTitle;
    }

    public String getBonusPdfTitle() {
        return mBonusPdfTitle;
    }

    public void setBonusPdfTitle(String bonusPdfTitle) {
        mBonusPdfTitle = bonusPdfTitle;
    }

    public String getBonusWallpaperTitle() {
        return mBonusWallpaperTitle;
    }

    public void setBonusWallpaperTitle(String bonusWallpaperTitle) {
        mBonusWallpaperTitle = bonusWallpaperTitle;
    }

    public boolean isAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    public long getItemCategoryId() {
        return mItemCategoryId;
    }

    public void setItemCategoryId(long itemCategoryId) {
        mItemCategoryId = itemCategoryId;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public String getCommentUrl()
    {
        return mCommentUrl;
    }

    public void setCommentUrl(String commentUrl)
    {
        mCommentUrl = commentUrl;
    }

    public void checkAlreadyDownloaded(String destTag) {
        String downloadedFileName = null;
        try {
            // The name comes from the master URL; if this call throws, the log shows the file name
            // as null.
            downloadedFileName = Utils.getFileNameFromUrl(getUrl(), Utils.URL_TYPE.MASTER);

            // Try to create the dir in case this has never been run before
            Utils.getExternalDir(destTag, null, true);
            // Per-item directory for this destination, named by the item id, which matches the
            // path stored in mDownloaded.
            File dir = Utils.getExternalDir(destTag, Long.toString(mItemId), false);

            File fullPathName = new File(dir, downloadedFileName);
            String legacyFname = Utils.getLegacyFileNameFromUrl(getUrl());
            // Migration runs before the exists check, so a legacy file moved here is detected in
            // the same call.
            checkMigrateOldDownload(destTag, legacyFname, dir, fullPathName);

            // When the file is absent, mDownloaded keeps its earlier value rather than being
            // cleared.
            if (fullPathName.exists()) {
                setDownloaded(destTag + "/" + Long.toString(mItemId) + "/" + downloadedFileName);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving the downloaded state unchanged.
            Log.e(TAG, "Unable to get downloaded status for url [" + getUrl() + "] with fname [" + downloadedFileName + "]");
        }
    }

    private void checkMigrateOldDownload(String destTag, String legacyFname, File dir, File fullPathName) {
        // The legacy location is the destTag folder directly under external storage, holding a
        // file named by the legacy naming scheme.
        File legacyDir = new File(Environment.getExternalStorageDirectory() + "/" + destTag);
        File legacyFile = new File(legacyDir, legacyFname);
        if (legacyFile.exists()) {
            // Creates the item directory so the rename target has a parent; mkdir creates only the
            // last path level.
            if (!dir.exists()) {
                dir.mkdir();
            }
            legacyFile.renameTo(fullPathName);
        }
    }

    public Uri getBonusPlaybackUri() {
        // When the episode is downloaded, the bonus file name comes from the token-adjusted bonus
        // URL and is joined to the path Utils.getPathNameFromUrl derives from mDownloaded;
        // otherwise the remote bonus URL is used.
        if (!Utils.empty(mDownloaded)) {
            // Downloaded get full path
            String fname = Utils.getFileNameFromUrl(getBonus(), Utils.URL_TYPE.BONUS);
            String dest = Utils.getPathNameFromUrl(mDownloaded);

            File dir = Utils.getExternalDir(null, null, false);
            File filePath = new File(dir, dest + "/" + fname);
            return Uri.fromFile(filePath);
        }
        return Uri.parse(getBonus());
    }

    public Uri getBonusWallpaperUri() {
        // Follows the same local-or-remote rule as getBonusPlaybackUri, using the wallpaper URL
        // and its own URL type.
        if (!Utils.empty(mDownloaded)) {
            // Downloaded get full path
            String fname = Utils.getFileNameFromUrl(getWallpaper(), Utils.URL_TYPE.WALLPAPER);
            String dest = Utils.getPathNameFromUrl(mDownloaded);

            File dir = Utils.getExternalDir(null, null, false);
            File filePath = new File(dir, dest + "/" + fname);
            return Uri.fromFile(filePath);
        }
        return Uri.parse(getWallpaper());
    }

    public Uri getPlaybackUri() {
        return getPlaybackUri(false);
    }

    /**
     * A downloaded file takes precedence; otherwise downloads always use the master URL, while
     * playback uses the low URL unless the libsynHighQuality preference is true.
     */
    private Uri getPlaybackUri(boolean forDownload) {
        if (!Utils.empty(mDownloaded)) {
            File dir = Utils.getExternalDir(null, null, false);
            File filePath = new File(dir, mDownloaded);
            return Uri.fromFile(filePath);
        }
        String url = mUrl;
        // Example: with the preference false, playback returns the low URL and a download still
        // returns the master URL, both token-adjusted.
        if (!Utils.readBooleanPreference("libsynHighQuality") && !forDownload) {
            url = getLowUrl();
        }
        return Uri.parse(authBuildUrl(url));
    }

    public Uri getDownloadUri() {
        return getPlaybackUri(true);
    }

    public boolean locked() {
        Show show = ShowManager.get().getShow(getDestId());
        // Locked only when the show is found, the item is lockable and the show is not authorized;
        // an unknown destination yields unlocked.
        return show != null && isLockable() && !show.isAuthorized();
    }
}
