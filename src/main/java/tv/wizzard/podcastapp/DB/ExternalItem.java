/*
 * Holds one external item in memory: an item id fixed at construction plus a GUID, title and
 * description that stay null until set. ExternalItemDatabase fills it from its table and writes it
 * back.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class ExternalItem extends BaseDBElem {
    private long mItemId;
    private String mGuid;
    private String mTitle;
    private String mItemDescription;

    public ExternalItem(long itemId) {
        mItemId = itemId;
    }

    public long getLibsynId() {
        return getItemId();
    }
    public long getItemId() {
        return mItemId;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getItemDescription() {
        return mItemDescription;
    }

    public void setItemDescription(String description) {
        mItemDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Leaves the item unchanged; both the order and the list descriptor are ignored.
     */
    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDescriptor) {

    }

}
