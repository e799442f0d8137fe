/*
 * Holds one download record: a downloads id fixed at construction, plus the item id, source URL,
 * destination path and type. Its row id stays -1 until setId is called.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class Downloads extends BaseDBElem
{
    private long mId = -1;
    /**
     * Set only by the constructor; there is no setter for it.
     */
    private long mDownloadsId;
    private long mItemId;
    private String mSourceUrl;
    private String mDestPath;
    private int mType;


    public Downloads(long downloadsId)
    {
        mDownloadsId = downloadsId;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public long getDownloadsId()
    {
        return mDownloadsId;
    }

    public long getItemId()
    {
        return mItemId;
    }

    public void setItemId(long itemId)
    {
        mItemId = itemId;
    }

    public String getSourceUrl()
    {
        return mSourceUrl;
    }

    public void setSourceUrl(String sourceUrl)
    {
        mSourceUrl = sourceUrl;
    }

    public String getDestPath()
    {
        return mDestPath;
    }

    public void setDestPath(String destPath)
    {
        mDestPath = destPath;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        mType = type;
    }

    /**
     * Always -1 for downloads, whatever the fields hold.
     */
    @Override
    public long getLibsynId()
    {
        return -1;
    }

    /**
     * Does nothing; downloads keep no display order.
     */
    @Override
    public void setDisplayOrder(int displayOrder, LibsynListDescriptor listDescriptor)
    {

    }
}
