package tv.wizzard.podcastapp.DB;

/**
 * An episode category; the id is the row id that episodes store in item_category_id.
 */
public class ItemCategory {
    /**
     * Fixed at construction, so a category never changes its id.
     */
    private final long mId;
    private String mName;

    public ItemCategory(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
