/*
 * The list shows episodes for one ListDescriptor. ItemListCursorLoader runs ItemManager.queryItems
 * with that descriptor off the main thread. ItemCursorAdapter binds each row's title, release
 * date, download button and star. The star goes through FavoritesManager, which either toggles the
 * favorite at once or takes a callback. When the descriptor names a playlist, onCreateView adds a
 * long press that removes the pressed episode from that playlist. setSecondaryViews names
 * ItemPagerActivity as the page a row opens, with no fragment for a detail pane.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Widgets.LibsynSmallDownloadButton;

/**
 * Lists the episodes of a ListDescriptor (episodes, favorites, downloads, a category or a
 * playlist); a row opens the episode pager. A long press removes an episode from a playlist.
 */
public class ItemListMainFragment extends ListMainFragment {

    private class ItemCursorAdapter extends RowCursorAdapter {
        public ItemCursorAdapter(Cursor cursor) {
            super(cursor, R.layout.item_row_layout);
        }

        @Override
        public Object getObjectAtPosition(int position) {
            // getItem moves the shared cursor to the position, and getItem on ItemCursor builds
            // the Item from that row.
            return ((ItemDatabase.ItemCursor) getItem(position)).getItem();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // item is final because the star's listeners below capture it; each bound row gets its
            // own Item.
            final Item item = ((ItemDatabase.ItemCursor) cursor).getItem();
            ((TextView) view.findViewById(R.id.itemTitle)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.itemDate)).setText(item.getReleased());
            ((LibsynSmallDownloadButton) view.findViewById(R.id.itemDownload)).setItem(item);
            ImageButton star = (ImageButton) view.findViewById(R.id.itemStar);
            // The star image reflects the value read when the row was bound. It changes only when
            // the row is bound again after the data changes.
            star.setImageResource(item.isStar() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            // A new listener replaces the old one on every bind, so a recycled row's star always
            // acts on the item it now shows.
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoritesManager.yesToggleListener toggle = new FavoritesManager.yesToggleListener() {
                        @Override
                        public void askToggleYes() {
                            // isStar is read when the toggle runs, so the favorite is set to the
                            // opposite of the current value. For example, a starred item calls
                            // toggleFavorites(false, item).
                            FavoritesManager.get().toggleFavorites(!item.isStar(), item);
                        }
                    };
                    // When askToggle returns true the toggle runs here at once. When it returns
                    // false, nothing toggles here, and only the callback given to askToggle can
                    // carry it out.
                    if (FavoritesManager.get().askToggle(getActivity(), item.isStar(), item, toggle)) {
                        toggle.askToggleYes();
                    }
                }
            });
        }
    }

    private static class ItemListCursorLoader extends SQLiteCursorLoader {
        /**
         * The descriptor is fixed for the loader's life, so every reload repeats the same query.
         */
        private ListDescriptor mDescriptor;

        public ItemListCursorLoader(Context context, ListDescriptor descriptor) {
            super(context);
            mDescriptor = descriptor;
        }

        @Override
        protected Cursor loadCursor() {
            return ItemManager.get().queryItems(mDescriptor);
        }
    }

    @Override
    protected String getReloadAction() {
        // Names the broadcast action for episode database updates that the base class uses for
        // this list.
        return "tv.wizzard.podcastapp.DB_ITEM_UPDATED";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        // The playlist id is read once, when the view is created, and the listener below captures
        // it.
        final long playlistId = ((ListDescriptor) mListDescriptor).getPlaylistId();
        // A playlist id of 0 or less sets no long-press listener, so a long press does nothing
        // special.
        if (playlistId > 0) {
            mElemList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pressed row's Item is looked up through the adapter and removed from the
                    // captured playlist.
                    PlaylistManager.get().removeFromPlaylist(getActivity(), (Item) mAdapter.getObjectAtPosition(position), playlistId);
                    // Returning true consumes the long press, so no normal click is delivered for
                    // the same touch.
                    return true;
                }
            });
        }
        return v;
    }

    @Override
    protected void setSecondaryViews() {
        // With no fragment class, showPage skips the detail pane and always starts
        // ItemPagerActivity.
        secondaryFragmentClass = null;
        secondaryActivityClass = ItemPagerActivity.class;
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // mListDescriptor is cast to ListDescriptor, the type the item query takes.
        return new ItemListCursorLoader(getActivity(), (ListDescriptor) mListDescriptor);
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new ItemCursorAdapter(cursor);
    }
}
