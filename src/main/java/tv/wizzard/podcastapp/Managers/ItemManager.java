/*
 * Single shared facade over the database helper for episode items. Most methods forward their
 * arguments unchanged and return the helper's count, id or cursor. getItem and getNewestAudioItem
 * instead read one row, close their cursor and return an Item or null. Cursors returned by the
 * query methods stay open and must be closed by the caller, as FavoritesManager does after walking
 * the favorites list.
 */
package tv.wizzard.podcastapp.Managers;

import android.database.Cursor;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class ItemManager {
	private static final String TAG = "ItemManager";
	private static ItemManager sItemManager;
	
	/**
	 * Creates the instance lazily on the first call; the private constructor makes get() the only
	 * source.
	 */
	public static ItemManager get(){
		if (sItemManager == null) {
			sItemManager = new ItemManager(); 
		}
		return sItemManager;
	}
	
	private ItemManager(){
	}
	
	/**
	 * Writes the item back and returns the helper's long result; FavoritesManager calls this after
	 * changing the star flag.
	 */
	public long updateItem(Item item) {
		return PodcastAppDatabaseHelper.get().updateItem(item);
	}

    public boolean removeItem(long itemId) {
        return PodcastAppDatabaseHelper.get().removeItem(itemId);
    }

    /**
     * Opens the newest audio item query for destId, takes its first row if there is one, and
     * closes the cursor before returning.
     */
    public Item getNewestAudioItem(long destId){
        ItemDatabase.ItemCursor c =  PodcastAppDatabaseHelper.get().queryNewestAudioItem(destId);
        c.moveToFirst();

        Item item = null;
        // An empty cursor reports isAfterLast after moveToFirst, so a show with no matching item
        // yields null rather than a read from a missing row.
        if (!c.isAfterLast())
            item = c.getItem();
        c.close();
        return item;
    }
	/**
	 * Uses the same single-row pattern by item id: an id with no row, such as one already deleted
	 * through removeItem, returns null.
	 */
	public Item getItem(long itemId){
        ItemDatabase.ItemCursor c =  PodcastAppDatabaseHelper.get().queryItem(itemId);
        c.moveToFirst();

        Item item = null;
        if (!c.isAfterLast())
        	item = c.getItem();
        c.close();
        return item;
	}

    public int getNewItemCount(long destId){
        return PodcastAppDatabaseHelper.get().queryNewItemCount(destId);
    }
	public int getItemCountForPremium(long destId){
		return PodcastAppDatabaseHelper.get().queryItemCountForPremium(destId);
	}
    public int getItemCountForBonus(long destId){
        return PodcastAppDatabaseHelper.get().queryItemCountForBonus(destId);
    }
	public int getItemCountForFileClass(long destId, String fileClass){
		return PodcastAppDatabaseHelper.get().queryItemCountForFileClass(destId, fileClass);
	}
    public int getItemCount(long destId) {return PodcastAppDatabaseHelper.get().queryItemCount(destId); }

    public int getFavoritedCount(long destId) { return PodcastAppDatabaseHelper.get().queryFavoritedCount(destId); }
    public int getDownloadedCount(long destId) { return PodcastAppDatabaseHelper.get().queryDownloadedCount(destId); }

    public ItemDatabase.ItemCursor queryShowNewOrAutoDownloadItems(Date oldestTimestamp, long destId) {
        return PodcastAppDatabaseHelper.get().queryShowNewOrAutoDownloadItems(oldestTimestamp, destId);
    }

    public ItemDatabase.ItemCursor queryAutoDownloadedItems(long destId) {
        return PodcastAppDatabaseHelper.get().queryAutoDownloadedItems(destId);
    }

    public ItemDatabase.ItemCursor queryMarkDateRange(Date oldestDate, Date newestDate, long destId){
        return PodcastAppDatabaseHelper.get().queryMarkDateRange(oldestDate, newestDate, destId);
    }

    public ItemDatabase.ItemCursor queryUnupdatedItems(Date oldestTimestamp, long destId) {
        return PodcastAppDatabaseHelper.get().queryUnupdatedItems(oldestTimestamp, destId);
    }

    /**
     * The ListDescriptor chooses which list is queried; FavoritesManager passes one of type
     * TYPE_FAVORITES with a dest id to fetch starred items.
     */
    public ItemDatabase.ItemCursor queryItems(ListDescriptor ld){
        return PodcastAppDatabaseHelper.get().queryItems(ld);
    }


    /**
     * Updates progress by item id without loading an Item first, and returns the helper's boolean
     * result.
     */
    public boolean updateProgressField(long itemId, int progress){
        return PodcastAppDatabaseHelper.get().updateProgressForItem(itemId, progress);
    }

    /**
     * Forwards the list, the starting item id and the doNewest flag unchanged to the helper's
     * next-items query.
     */
    public ItemDatabase.ItemCursor queryNextItems(ListDescriptor ld, long originalItemId, boolean doNewest){
        return PodcastAppDatabaseHelper.get().queryNextItems(ld, originalItemId, doNewest);
    }

    /**
     * Two overloads differ only in the third argument: the update time stamp to set or the new
     * flag to set.
     */
    public int setAllEpisodesUpdated(long destId, String where, long timeStamp) {
        return PodcastAppDatabaseHelper.get().setAllEpisodesUpdated(destId, where, timeStamp);
    }

    public int setAllEpisodesUpdated(long destId, String where, boolean isNew) {
        return PodcastAppDatabaseHelper.get().setAllEpisodesUpdated(destId, where, isNew);
    }
    public Cursor queryPlaylistInfo(long playListId){
        return PodcastAppDatabaseHelper.get().queryPlaylistInfo(playListId);
    }

    public int getItemCategoryCount(long itemCategoryId) {
        return PodcastAppDatabaseHelper.get().queryItemsForCategoryCount(itemCategoryId);
    }
}
