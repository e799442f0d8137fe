/*
 * On the first start after a new boot, rebuilds the chain of screens that led to the last played
 * item, using a list descriptor stored as JSON in preferences. It also builds a chain for opening
 * an item from an alert. buildBackStackFromList picks the screens from three things: whether a
 * catalog id resource is set, the descriptor's destination id and the descriptor's type. Each
 * chain ends in ItemPagerActivity, which receives the item's position in its list. The descriptor
 * is marked as restoring and is updated with the selected item before it is put into the intents.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;

public class RestoreViewManager {

    /**
     * Created on the first get() call and reused afterwards.
     */
    private static RestoreViewManager sRestoreViewManager;

    public static RestoreViewManager get() {
        if (sRestoreViewManager == null) {
            sRestoreViewManager = new RestoreViewManager();
        }
        return sRestoreViewManager;
    }

    public void mainStart() {
        // build backstack if needed
        String json = Utils.readStringPreference("LibsynLastPlayedDescriptor");
        // Restores only when this is a new boot and a descriptor JSON was saved; an empty
        // preference means nothing was saved.
        if (LibsynApp.isNewBoot() && (! json.equals(""))) {
            // rebuild descriptor and start
            Gson gson = new GsonBuilder().create();
            // Gson builds the descriptor as the declared ListDescriptor type from the stored JSON.
            ListDescriptor ld = gson.fromJson(json, ListDescriptor.class);
            long lastItemId = Utils.readLongPreference("LibsynLastPlayedItemId");
            TaskStackBuilder builder = buildBackStackFromList(ld,lastItemId);
            if (builder != null) {
                builder.startActivities();
            }

        }
        // The boot flag is cleared whether or not a restore ran, so later calls in the same
        // process skip the restore.
        LibsynApp.setNewBoot(false);
    }

    /**
     * Returns null when the descriptor is null or no intents were added. The descriptor is flagged
     * as restoring before it goes into any intent, so every screen in the chain receives it with
     * that flag set.
     */
    public TaskStackBuilder buildBackStackFromList(ListDescriptor listDescriptor, long itemId) {
        TaskStackBuilder builder = TaskStackBuilder.create(LibsynApp.getContext());
        if (listDescriptor == null) {
            return null;
        }
        listDescriptor.setRestoring(true);
        // A non-empty catalog id selects the catalog chains; otherwise the non-catalog chains
        // below are used.
        if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id))) {
            // catalog
            if (listDescriptor.getDestId() > 0) {
                Utils.saveIntPreference(listDescriptor.getDrawerSelectedIdx(), "selected_navigation_drawer_position");
                builder.addNextIntent(buildCatalogMainIntent());
                builder.addNextIntent(buildCatalogShowIntentforShow(listDescriptor.getDestId()));
                builder.addNextIntent(buildCategoryIntentFromDescriptorAndItemId(listDescriptor, itemId));
                builder.addNextIntent(buildDetailIntentforItemId(itemId, listDescriptor));
            } else {
                Utils.saveIntPreference(listDescriptor.getDrawerSelectedIdx(), "selected_navigation_drawer_position");
                builder.addNextIntent(buildCatalogMainIntent());
                builder.addNextIntent(buildCategoryIntentFromDescriptorAndItemId(listDescriptor, itemId));
                builder.addNextIntent(buildDetailIntentforItemId(itemId, listDescriptor));
            }
        } else {
            // not catalog
            if ((listDescriptor != null) && (listDescriptor.getType() == LibsynListDescriptor.TYPE_CATEGORY)) {
                // need to create a category backstack and push deeper
                builder.addNextIntent(buildMainIntentWithDescriptor(new ItemCategoriesDescriptor()));
                builder.addNextIntent(buildCategoryIntentFromDescriptorAndItemId(listDescriptor, itemId));
                builder.addNextIntent(buildDetailIntentforItemId(itemId, listDescriptor));
            } else {
                // requested to view deeper, build backstack, show and item
                builder.addNextIntent(buildMainListIntentFromDescriptorAndItemId(listDescriptor, itemId));
                builder.addNextIntent(buildDetailIntentforItemId(itemId, listDescriptor));
            }
        }
        // Returns null when no intents were added, the same result as a null descriptor.
        if (builder.getIntentCount() == 0) {
            return null;
        }
        return builder;
    }

    private Intent buildCatalogMainIntent() {
        return new Intent(LibsynApp.getContext(), MainActivity.class);
    }

    private Intent buildCatalogShowIntentforShow(long id) {
        Intent i = new Intent(LibsynApp.getContext(), CatalogShowDetailActivity.class);
        i.putExtra("tv.wizzard.podcastapp.show_destid", id);
        return i;
    }

    /**
     * Alert chain: main showing the alerts list, then the item. The detail intent is built with a
     * null descriptor, so its position is looked up in the list that queryItems returns for null.
     */
    public TaskStackBuilder buildBackStackForAlerts(long itemId) {
        TaskStackBuilder builder = TaskStackBuilder.create(LibsynApp.getContext());
        builder.addNextIntent(buildMainIntentWithDescriptor(new AlertsDescriptor()));
        builder.addNextIntent(buildDetailIntentforItemId(itemId, null));
        return builder;
    }

    // detail view

    private Intent buildDetailIntentforItemId(long itemId, ListDescriptor listDescriptor) {
        // Opens the item pager for the item. The item's row index is found by a linear scan of the
        // cursor for the descriptor's list, and stays -1 when the id is not found; for example, an
        // item in the third row gives 2.
        Intent i = new Intent(LibsynApp.getContext(), ItemPagerActivity.class);
        i.putExtra("tv.wizzard.podcastapp.list_element_id", itemId);

        // find the position of the element in the list and pass it along

        int listPosition = -1;
        ItemDatabase.ItemCursor cursor = ItemManager.get().queryItems(listDescriptor);
        // Moving to -1 makes the first moveToNext land on row 0, so the first row is not skipped.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (cursor.getItem().getItemId() == itemId) {
                listPosition = cursor.getPosition();
                break;
            }
        }
        // The cursor is closed after the scan, whether or not the item was found.
        cursor.close();
        i.putExtra("tv.wizzard.podcastapp.list_position", listPosition);
        // The descriptor extra is added only when there is one; the alert chain passes none.
        if (listDescriptor != null) {
            i.putExtra("tv.wizzard.podcastapp.list_descriptor", listDescriptor);
        }
        return i;
    }

    // restore level view

    private Intent buildCategoryIntentFromDescriptorAndItemId(ListDescriptor listDescriptor, long itemId) {
        Intent i = new Intent(LibsynApp.getContext(), CatalogMainActivity.class);
        if (listDescriptor != null) {
            // The restored list records the item as its last selected one. The category screen
            // reads the descriptor under a key with a different prefix from the detail intent's
            // key.
            listDescriptor.setLastSelectedLibsynId(itemId);
            i.putExtra("tv.wizzard.android.list_descriptor", listDescriptor);
        }
        return i;
    }

    private Intent buildMainListIntentFromDescriptorAndItemId(ListDescriptor listDescriptor, long itemId) {
        Intent i = new Intent(LibsynApp.getContext(), MainActivity.class);
        // The main list gets both the item id and, under "pageDescriptor", the descriptor updated
        // with that selection.
        i.putExtra("tv.wizzard.podcastapp.list_element_id", itemId);
        if (listDescriptor != null) {
            listDescriptor.setLastSelectedLibsynId(itemId);
            i.putExtra("pageDescriptor", listDescriptor);
        }
        return i;
    }

    private Intent buildMainIntentWithDescriptor(LibsynListDescriptor listDescriptor) {
        Intent i = new Intent(LibsynApp.getContext(), MainActivity.class);
        i.putExtra("pageDescriptor", listDescriptor);
        return i;
    }

}
