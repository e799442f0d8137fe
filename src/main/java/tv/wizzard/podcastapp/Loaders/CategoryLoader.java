/*
 * Loads one Category by the id fixed at construction, fetching it from the CategoryManager
 * singleton when the DataLoader base runs loadInBackground.
 */
package tv.wizzard.podcastapp.Loaders;

import android.content.Context;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.Managers.CategoryManager;

public class CategoryLoader extends DataLoader<Category> {
    private int mCatId;

    public CategoryLoader(Context context, int catId) {
        super(context);
        mCatId = catId;
    }

    @Override
    public Category loadInBackground() {
        return CategoryManager.get().getCategory(mCatId);
    }

}
