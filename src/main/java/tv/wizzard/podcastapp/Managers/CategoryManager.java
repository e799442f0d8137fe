/*
 * Singleton whose methods each delegate to PodcastAppDatabaseHelper for category rows. getCategory
 * reads at most one row and closes its own cursor. The query methods return open cursors that the
 * caller must close.
 */
package tv.wizzard.podcastapp.Managers;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.DB.CategoryDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

/**
 * Lazily created singleton over the catalog "categories" table.
 */
public class CategoryManager {
    private static CategoryManager sCategoryManager;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static CategoryManager get() {
        if (sCategoryManager == null) {
            sCategoryManager = new CategoryManager();
        }
        return sCategoryManager;
    }

    private CategoryManager() {
    }

    /**
     * Looks the category up by its catalog id; returns null when there is none.
     */
    public Category getCategory(long catId) {
        CategoryDatabase.CategoryCursor cursor = PodcastAppDatabaseHelper.get().queryCategory(catId);
        // On an empty cursor, moveToFirst leaves isAfterLast true, so category stays null.
        cursor.moveToFirst();
        Category category = null;
        if (!cursor.isAfterLast()) {
            category = cursor.getCategory();
        }
        // Closed here because the Category has already been read out of the cursor.
        cursor.close();
        return category;
    }

    public long updateCategory(Category category) {
        return PodcastAppDatabaseHelper.get().updateCategory(category);
    }

    /**
     * The returned cursor is open, and the caller must close it.
     */
    public CategoryDatabase.CategoryCursor queryCategories() {
        return PodcastAppDatabaseHelper.get().queryCategories();
    }

    public CategoryDatabase.CategoryCursor queryUnupdatedCategories(Date mark) {
        return PodcastAppDatabaseHelper.get().queryUnupdatedCategories(mark);
    }

    public boolean removeCategory(long catId) {
        return PodcastAppDatabaseHelper.get().removeCategory(catId);
    }
}
