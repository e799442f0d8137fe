/*
 * Manages the star flag on episodes: asking the user before a change, applying it, and clearing it
 * for a whole show. askToggle only decides whether a change may go ahead. It either returns true
 * so the caller proceeds at once, or shows a dialog, returns false and later calls the
 * yesToggleListener if the user agrees. toggleFavorites then writes the flag, recomputes playlists
 * and broadcasts the item update. One lazily created instance is shared through get().
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class FavoritesManager {
    private static FavoritesManager sFavoritesManager;

    /**
     * Creates the instance on the first call; the private constructor leaves this as the only way
     * to obtain one.
     */
    public static FavoritesManager get(){
        if (sFavoritesManager == null) {
            sFavoritesManager = new FavoritesManager();
        }
        return sFavoritesManager;
    }

    private FavoritesManager(){
    }

    /**
     * Loads every starred item for destId through the favorites list query, clears each star and
     * writes each row back, then closes the cursor. Unlike toggleFavorites, it neither recomputes
     * playlists nor sends the item update broadcast.
     */
    public void removeAllFavorited(long destId){
        ItemDatabase.ItemCursor itemCursor = ItemManager.get().queryItems(new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES, destId));
        // Positions the cursor before the first row so the loop's first moveToNext lands on row
        // zero and no row is skipped.
        itemCursor.moveToPosition(-1);
        while(itemCursor.moveToNext()){
            Item item = itemCursor.getItem();
            item.setStar(false);
            ItemManager.get().updateItem(item);
        }
        itemCursor.close();

    }

    /**
     * Returns true when the caller may toggle right away. False means a dialog is showing, and
     * yesListener.askToggleYes runs only if the user taps the positive button; the negative
     * buttons do nothing. Unfavoriting always asks for confirmation. Favoriting asks only when the
     * app is not bound to a single show and the item's show is not installed.
     */
    public boolean askToggle(final Context context, boolean isFavorite, final Item item, final yesToggleListener yesListener){
        if (isFavorite){
            new android.app.AlertDialog.Builder(context)
                    .setTitle("Unfavorite")
                    .setMessage("Are you sure you want to unfavorite \""+item.getTitle() + "\"?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            yesListener.askToggleYes();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return false;
        }

        //Check if app acts like one channel and if our Favorite's show is installed in My Shows
        if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
            final Show show = ShowManager.get().getShow(item.getDestId());
            // An install position below zero marks a show that is absent from My Shows. Accepting
            // installs the show before the listener runs, so the new favorite belongs to an
            // installed show.
            if (show.getInstallPosition() < 0) {
                //Make user acknowledge
                new android.app.AlertDialog.Builder(context)
                        .setTitle("Add to My Shows")
                        .setMessage("Favoriting this episode will add \"" + show.getTitle() + "\" to My Shows\n\nDo you still want to continue?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                show.installShow(context);
                                yesListener.askToggleYes();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the new star state without asking; callers go through askToggle first when
     * confirmation is needed. The broadcast carries the item id under "itemId" so receivers can
     * refresh that one item.
     */
    public void toggleFavorites(final boolean isFavorite, final Item item){


        item.setStar(isFavorite);
        ItemManager.get().updateItem(item);
        // Playlists are recomputed after the database write, so any that depend on the star flag
        // see the new value.
        PlaylistManager.get().determineAllPlaylists();
        Bundle args = new Bundle();
        args.putLong("itemId", item.getItemId());
        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", args);
    }

    /**
     * Interface to pass back information
     */
    public interface yesToggleListener{
        void askToggleYes();
    }
}
