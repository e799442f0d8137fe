package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

/**
 * Base of the stored row types shown in lists: the server-side id that finds a row, and the
 * position the row takes when a list is reordered.
 */
public abstract class BaseDBElem {

    /**
     * The server id, not the local row id.
     */
    public abstract long getLibsynId();

    /**
     * The position is kept per list, so the descriptor says which list it applies to.
     */
    public abstract void setDisplayOrder(int displayOrder, LibsynListDescriptor listDescriptor);
}
