/*
 * Holds one external show in memory: a destination id fixed at construction and a feed URL set
 * later. getLibsynId returns the destination id, and setDisplayOrder does nothing.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class ExternalShow extends BaseDBElem {
    private long mDestId;
    private String mFeedUrl;

    public ExternalShow(long destId) {
        mDestId = destId;
    }

    public long getLibsynId() {
        return getDestId();
    }

    public long getDestId() {
        return mDestId;
    }

    public String getFeedUrl() {
        return mFeedUrl;
    }

    public void setFeedUrl(String url) {
        mFeedUrl = url;
    }

    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDescriptor) {

    }

}
