/*
 * Holds the type, dest id and filter settings of one episode list and carries them between screens
 * as a Parcelable. The type constants and the type, dest id, last selected id and restoring fields
 * come from LibsynListDescriptor. The main menu's page lookup calls isPageForDescriptor, which on
 * a type match also copies the other descriptor's last selected id into this one. writeToParcel
 * and readFromParcel walk the fields in one fixed order, and CREATOR rebuilds a descriptor through
 * the Parcel constructor.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

/**
 * Descriptor of an episode list: episodes (0), favorites (1), downloads (2), category (5) or one
 * playlist's items (1000 + playlist id), with the filters the item query applies. Every field is a
 * plain field so the descriptor also survives a Gson round trip (RestoreViewManager).
 */
public class ListDescriptor extends LibsynListDescriptor implements MainMenuManager.pageDescriptorCallback {

    private int mDrawerSelectedIdx;
    // Category lists (type 5) list the episodes of this item category
    private long mItemCategoryId;
    private boolean mIsStar;
    private boolean mIsDownload;
    private String mSearchText;
    private String mScope;
    // Epoch milliseconds; 0 means no date limit
    private long mIncludeNewerThan;
    // True includes played items, false leaves them out
    private boolean mIsPlayed = true;
    /**
     * Media and premium filters start open, so a new descriptor lists every episode until a setter
     * narrows it.
     */
    private boolean mIncludeVideo = true;
    private boolean mIncludeAudio = true;
    private boolean mIncludePremium = true;
    private boolean mFindCurrentlyPlaying;

    public ListDescriptor() {
    }

    /**
     * Only the type is set; the filters keep their field defaults: played, video, audio and
     * premium included, the star, download and search filters off.
     */
    public ListDescriptor(int type) {
        mType = type;
    }

    public ListDescriptor(int type, long destId) {
        mType = type;
        mDestId = destId;
    }

    /**
     * Fields are read back in the exact order writeToParcel wrote them.
     */
    public ListDescriptor(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only a playlist's item list (type 1000 and above) has a playlist id, its type less 1000;
     * other lists give 0.
     */
    public long getPlaylistId() {
        // With the offset of 1000, type 1003 gives playlist id 3, while type 5 (a category) gives
        // 0.
        if (mType >= TYPE_PLAYLIST_DETAIL_OFFSET) {
            return mType - TYPE_PLAYLIST_DETAIL_OFFSET;
        }
        return 0;
    }

    public int getDrawerSelectedIdx() { return mDrawerSelectedIdx; }
    public void setDrawerSelectedIdx(int drawerSelectedIdx) { mDrawerSelectedIdx = drawerSelectedIdx; }

    public long getItemCategoryId() { return mItemCategoryId; }
    public void setItemCategoryId(long itemCategoryId) { mItemCategoryId = itemCategoryId; }

    public boolean isStar() { return mIsStar; }
    public void setIsStar(boolean isStar) { mIsStar = isStar; }

    public boolean isDownload() { return mIsDownload; }
    public void setIsDownload(boolean isDownload) { mIsDownload = isDownload; }

    public String getSearchText() { return mSearchText; }
    public void setSearchText(String searchText) { mSearchText = searchText; }

    public String getScope() { return mScope; }
    public void setScope(String scope) { mScope = scope; }

    public long getIncludeNewerThan() { return mIncludeNewerThan; }
    public void setIncludeNewerThan(long includeNewerThan) { mIncludeNewerThan = includeNewerThan; }

    public boolean isPlayed() { return mIsPlayed; }
    public void setIsPlayed(boolean isPlayed) { mIsPlayed = isPlayed; }

    public boolean isIncludeVideo() { return mIncludeVideo; }
    public void setIncludeVideo(boolean includeVideo) { mIncludeVideo = includeVideo; }

    public boolean isIncludeAudio() { return mIncludeAudio; }
    public void setIncludeAudio(boolean includeAudio) { mIncludeAudio = includeAudio; }

    public boolean isIncludePremium() { return mIncludePremium; }
    public void setIncludePremium(boolean includePremium) { mIncludePremium = includePremium; }

    public boolean isFindCurrentlyPlaying() { return mFindCurrentlyPlaying; }
    public void setFindCurrentlyPlaying(boolean findCurrentlyPlaying) { mFindCurrentlyPlaying = findCurrentlyPlaying; }

    // pageDescriptorCallback: a list page matches a descriptor of the same type and takes over its
    // last selected id
    public boolean isPageForDescriptor(Object otherO) {
        if (otherO instanceof ListDescriptor) {
            ListDescriptor otherDescriptor = (ListDescriptor) otherO;
            if (otherDescriptor.getType() == mType) {
                // Matching has a side effect: this page takes over the other descriptor's last
                // selected id, so the list it opens can restore that selection.
                mLastSelectedLibsynId = otherDescriptor.getLastSelectedLibsynId();
                return true;
            }
        }
        return false;
    }

    public boolean isFiltered() {
        // Every list answers true, whatever its filter values.
        return true;
    }

    // Only the backend fed lists (episodes and categories) can be refreshed
    public boolean isRefreshable() {
        return mType == TYPE_EPISODES || mType == TYPE_CATEGORY;
    }

    public boolean hasOptionsMenu() {
        // With no options menu, defineMenu and onOptionsItemSelected below do nothing.
        return false;
    }

    public void defineMenu(Activity activity, Menu menu, MenuInflater inflater, ListMainFragment.OnActionToggledListener callback) {
    }

    public void onOptionsItemSelected(Activity activity, MenuItem item) {
    }

    // Parcelable
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Same order as readFromParcel
        dest.writeInt(mType);
        dest.writeLong(mLastSelectedLibsynId);
        // Booleans go out as ints 1 or 0; on reading, any nonzero int counts as true.
        dest.writeInt(mIsRestoring ? 1 : 0);
        dest.writeLong(mDestId);
        dest.writeInt(mDrawerSelectedIdx);
        dest.writeLong(mItemCategoryId);
        dest.writeInt(mIsStar ? 1 : 0);
        dest.writeInt(mIsDownload ? 1 : 0);
        // Parcel writes a null string as a null marker, so a descriptor with no search text or
        // scope reads back null, not "".
        dest.writeString(mSearchText);
        dest.writeString(mScope);
        dest.writeLong(mIncludeNewerThan);
        dest.writeInt(mIsPlayed ? 1 : 0);
        dest.writeInt(mIncludeVideo ? 1 : 0);
        dest.writeInt(mIncludeAudio ? 1 : 0);
        dest.writeInt(mIncludePremium ? 1 : 0);
        dest.writeInt(mFindCurrentlyPlaying ? 1 : 0);
    }

    private void readFromParcel(Parcel in) {
        mType = in.readInt();
        mLastSelectedLibsynId = in.readLong();
        // Each read takes the same position as its write; a field added on one side only would
        // shift every later field.
        mIsRestoring = in.readInt() != 0;
        mDestId = in.readLong();
        mDrawerSelectedIdx = in.readInt();
        mItemCategoryId = in.readLong();
        mIsStar = in.readInt() != 0;
        mIsDownload = in.readInt() != 0;
        mSearchText = in.readString();
        mScope = in.readString();
        mIncludeNewerThan = in.readLong();
        mIsPlayed = in.readInt() != 0;
        mIncludeVideo = in.readInt() != 0;
        mIncludeAudio = in.readInt() != 0;
        mIncludePremium = in.readInt() != 0;
        mFindCurrentlyPlaying = in.readInt() != 0;
    }

    /**
     * The Creator is raw, but both methods return ListDescriptor values, and createFromParcel
     * builds them through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ListDescriptor createFromParcel(Parcel in) {
            return new ListDescriptor(in);
        }
        public ListDescriptor[] newArray(int size) {
            return new ListDescriptor[size];
        }
    };
}
