package tv.wizzard.podcastapp.Player;

import android.net.Uri;

import tv.wizzard.podcastapp.Managers.ListDescriptor;

/**
 * One thing the player can play: the media uri, the item it belongs to (0 for a show bonus), its
 * titles and image, and the list it was started from (null when it has no neighbours to step to).
 */
public class PlaybackItem {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_BONUS = 2;

    private int mType;
    private Uri mUri;
    private long mAssociatedItemId;
    private boolean mIsAudio;
    private String mShowTitle;
    private String mItemTitle;
    private String mImageUrl;
    private ListDescriptor mListDescriptor;

    public PlaybackItem(int type, Uri uri, long associatedItemId, boolean isAudio, String showTitle,
                        String itemTitle, String imageUrl, ListDescriptor listDescriptor) {
        mType = type;
        mUri = uri;
        mAssociatedItemId = associatedItemId;
        mIsAudio = isAudio;
        mShowTitle = showTitle;
        mItemTitle = itemTitle;
        mImageUrl = imageUrl;
        mListDescriptor = listDescriptor;
    }

    public int getType() { return mType; }

    public Uri getUri() { return mUri; }

    public long getAssociatedItemId() { return mAssociatedItemId; }

    public boolean isAudio() { return mIsAudio; }

    public String getShowTitle() { return mShowTitle; }

    public String getItemTitle() { return mItemTitle; }

    public String getImageUrl() { return mImageUrl; }

    public ListDescriptor getListDescriptor() { return mListDescriptor; }

    /**
     * Same type and item, so an episode stays the same when its uri turns from stream to file; the
     * uri decides only without an item (a show bonus). Titles and list do not count.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaybackItem))
            return false;
        // Example: item 42 as a stream and as a downloaded file are equal. Two bonuses, both with
        // id 0, are equal only with the same uri, and two null uris count as equal.
        PlaybackItem other = (PlaybackItem) o;
        return mType == other.mType && mAssociatedItemId == other.mAssociatedItemId
                && (mAssociatedItemId > 0 || (mUri == null ? other.mUri == null : mUri.equals(other.mUri)));
    }

    @Override
    public int hashCode() {
        // Built only from type and id, which equal items always share, so equals and hashCode
        // agree. All bonuses of one type land in one bucket. The cast keeps only the low 32 bits
        // of the id.
        return 31 * mType + (int) mAssociatedItemId;
    }
}
