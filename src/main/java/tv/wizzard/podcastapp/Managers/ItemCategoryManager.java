/*
 * Shared singleton that forwards item category queries, counts, updates and removals straight to
 * the database helper and adds no logic of its own. Any cursor it returns is the caller's to
 * close.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.ItemCategory;
import tv.wizzard.podcastapp.DB.ItemCategoryDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class ItemCategoryManager {
    private static ItemCategoryManager sItemCategoryManager;

    /**
     * Lazily creates the single instance on first use.
     */
    public static ItemCategoryManager get(){
        if (sItemCategoryManager == null) {
            sItemCategoryManager = new ItemCategoryManager();
        }
        return sItemCategoryManager;
    }

    private ItemCategoryManager(){
    }

    /**
     * Passes the name through unchanged, so how names match is decided by the helper's category
     * query.
     */
    public ItemCategoryDatabase.ItemCategoryCursor queryItemCategoryByName(String name){
        return PodcastAppDatabaseHelper.get().queryCategoryByName(name);
    }
    public long updateItemCategory(ItemCategory itemCategory) {
        return PodcastAppDatabaseHelper.get().updateItemCategory(itemCategory);
    }
    public int countItemCategories() { return PodcastAppDatabaseHelper.get().countItemCategories(); }
    public ItemCategoryDatabase.ItemCategoryCursor queryItemCategories(){
        return  PodcastAppDatabaseHelper.get().queryItemCategories();
    }
    public boolean removeItemCategory(long itemCategoryId) {
        return PodcastAppDatabaseHelper.get().removeItemCategory(itemCategoryId);
    }
}
