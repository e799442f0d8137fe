/*
 * Loads one Item by the id given at construction, handing the lookup to the ItemManager singleton
 * in loadInBackground.
 */
package tv.wizzard.podcastapp.Loaders;

import android.content.Context;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;

public class ItemLoader extends DataLoader<Item> {
    private int mItemId;

    public ItemLoader(Context context, int itemId) {
        super(context);
        mItemId = itemId;
    }

    @Override
    public Item loadInBackground() {
        return ItemManager.get().getItem(mItemId);
    }

}
