/*
 * Lists the saved playlists as a ListMainFragment page: they are loaded through PlaylistManager
 * and reloaded on the playlist-updated broadcast. Edit mode lives in the fragment and is switched
 * through the adapter by the descriptor's menu. It decides which row buttons are shown and which
 * activity a tap starts. The row buttons act through the PlaylistsDescriptor, or by rewriting
 * every row's display order.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.CatalogViews.PlaylistEditActivity;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.DB.PlaylistDatabase;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.PlaylistsDescriptor;
import tv.wizzard.podcastapp.R;

/**
 * Lists the playlists; a playlist opens its episodes in CatalogMainActivity. In edit mode a row
 * opens the playlist editor, and its buttons delete it or move it up one place.
 */
public class PlaylistListMainFragment extends ListMainFragment {
    /**
     * Read by bindView and onElemSelected; set only through the adapter's setEditMode.
     */
    private boolean mEditMode;

    private class PlaylistCursorAdapter extends RowCursorAdapter {
        public PlaylistCursorAdapter(Cursor cursor) {
            super(cursor, R.layout.list_main_row);
        }

        @Override
        public Object getObjectAtPosition(int position) {
            // getItem moves the cursor to the position, and the PlaylistCursor then yields the
            // Playlist at that row.
            return ((PlaylistDatabase.PlaylistCursor) getItem(position)).getPlaylist();
        }

        @Override
        public void setEditMode(boolean isInEditMode) {
            mEditMode = isInEditMode;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final Playlist playlist = ((PlaylistDatabase.PlaylistCursor) cursor).getPlaylist();
            // Captured at bind time, so the listeners below use the position the row had when it
            // was bound.
            final int position = cursor.getPosition();
            ((TextView) view.findViewById(R.id.rowTitle)).setText(playlist.getName());
            ((TextView) view.findViewById(R.id.rowDetail)).setText(playlist.getPlaylistCount() + " Episodes");
            View delete = view.findViewById(R.id.rowDelete);
            View up = view.findViewById(R.id.rowUp);
            delete.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            // The first row has no Up button, so position - 1 below is never negative.
            up.setVisibility(mEditMode && position > 0 ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PlaylistsDescriptor) mListDescriptor).requestItemRemove(getActivity(), playlist);
                }
            });
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row is renumbered in list order, with this one and the one above
                    // swapped.
                    for (int i = 0; i < getCount(); i++) {
                        // Example: with position 2, rows 0 through 3 get orders 0, 2, 1, 3.
                        int order = (i == position) ? position - 1 : (i == position - 1) ? position : i;
                        ((Playlist) getObjectAtPosition(i)).setDisplayOrder(order, mListDescriptor);
                    }
                    // Reloads so the list is queried again in its new order.
                    reload();
                }
            });
        }
    }

    private static class PlaylistCursorLoader extends SQLiteCursorLoader {
        public PlaylistCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            return PlaylistManager.get().queryPlaylists();
        }
    }

    @Override
    protected String getReloadAction() {
        // Playlist changes made elsewhere also reload this list.
        return "tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED";
    }

    @Override
    protected void onElemSelected(Object elem, int position, View view) {
        Playlist playlist = (Playlist) elem;
        mListDescriptor.setLastSelectedLibsynId(playlist.getId());
        Intent intent;
        // Unlike the base class, no position or descriptor extras are sent; the started activity
        // gets only the playlist id or the playlist's own list descriptor.
        if (mEditMode) {
            intent = new Intent(getActivity(), PlaylistEditActivity.class);
            intent.putExtra("tv.wizzard.android.playlist_id", playlist.getId());
        } else {
            intent = new Intent(getActivity(), CatalogMainActivity.class);
            intent.putExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR, playlist.determineListDescriptor());
        }
        startActivity(intent);
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        return new PlaylistCursorLoader(getActivity());
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new PlaylistCursorAdapter(cursor);
    }
}
