/*
 * Dialog that lists a show's audio episodes, loaded through a cursor loader, for the user to pick
 * one. When the default option is non-empty, a "Most Recent Episode" header sits above the list.
 * Picking the header reports -1, -1 and picking an episode reports its item and destination ids,
 * both through the public selectorListener, and the dialog is then dismissed. The fragment is
 * retained, so its adapter survives rotations while the list view is rebuilt.
 */
package tv.wizzard.podcastapp.Views;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;

public class EpisodeSelectorFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static String DEST_ID = "tv.wizzard.podcastapp.episode_selector_destId";
    public static String DEFAULT_OPTION = "tv.wizzard.podcastapp.episode_selector_default";

    private long mDestId;
    private String mDefaultOption;
    private ListView mEpisodeListView;
    private ItemCursorAdapter mAdapter;

    /**
     * Only whether defaultOption is non-empty is used; its text is never shown.
     */
    public static EpisodeSelectorFragment newInstance(long destId, String defaultOption) {
        Bundle args = new Bundle();
        args.putLong(DEST_ID, destId);
        args.putString(DEFAULT_OPTION, defaultOption);
        EpisodeSelectorFragment selector = new EpisodeSelectorFragment();
        selector.setArguments(args);
        return selector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle("Select Episode");

        View v = inflater.inflate(R.layout.listview_main, container, false);

        mDestId = getArguments().getLong(DEST_ID);
        mDefaultOption = getArguments().getString(DEFAULT_OPTION);
        mEpisodeListView = (ListView) v.findViewById(R.id.mainListView);

        // Loader id 0. After a rotation, initLoader reuses the existing loader and delivers its
        // last cursor again.
        getLoaderManager().initLoader(0, null, this);

        mEpisodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header shifts every row by one. For example, with a header, position 0
                // becomes -1 (the header) and position 3 becomes adapter row 2.
                if (mDefaultOption != null && mDefaultOption.length() > 0) {
                    --position;
                }
                // With no listener set, a tap does nothing, not even dismiss the dialog.
                if (selectorListener != null) {
                    if (position >= 0) {
                        // an actual row was selected
                        Item item = ((ItemDatabase.ItemCursor) mAdapter.getItem(position)).getItem();
                        selectorListener.onEpisodeSelected(item.getItemId(), item.getDestId());
                    } else {
                        // the header was selected, i.e. most recent
                        selectorListener.onEpisodeSelected(-1, -1);
                    }
                    dismiss();
                }
            }
        });

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // mDestId is read from the arguments in onCreateView before initLoader runs, so the loader
        // receives the right id.
        return new ItemListCursorLoader(getActivity(), mDestId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mDefaultOption != null && mDefaultOption.length() > 0) {
            TextView header = new TextView(getActivity());
            header.setText("Most Recent Episode");
            header.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            header.setTextColor(Color.BLACK);
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounding to nearest. At density 2 this gives 20 and 10; at
            // density 1.5 it gives 15 and 8.
            int padding_10dp = (int) (10 * scale + 0.5f);
            int padding_5dp = (int) (5 * scale + 0.5f);
            header.setPadding(padding_5dp, padding_10dp, padding_5dp, padding_10dp);
            mEpisodeListView.addHeaderView(header);
        }
        if (mAdapter == null) {
            mAdapter = new ItemCursorAdapter((ItemDatabase.ItemCursor) data);
        } else {
            // changeCursor swaps in the new cursor and closes the old one.
            mAdapter.refill(data);
        }
        // The retained adapter also goes on a list view made anew after a rotation.
        mEpisodeListView.setAdapter(mAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter is detached here; the cursor is left to the loader.
        mEpisodeListView.setAdapter(null);
    }

    public interface EpisodeSelectorListener {
        void onEpisodeSelected(long itemId, long destId);
    }

    /**
     * Set by the caller after newInstance. It is not in the arguments, so it lasts only as long as
     * the retained instance.
     */
    public EpisodeSelectorListener selectorListener;

    /**
     * Keeps the ItemCursor type so bindView can build an Item from the current row.
     */
    private class ItemCursorAdapter extends CursorAdapter {
        private ItemDatabase.ItemCursor mItemCursor;

        public ItemCursorAdapter(ItemDatabase.ItemCursor cursor) {
            super(getActivity(), cursor, 0);
            mItemCursor = cursor;
        }

        public void refill(Cursor cursor) {
            super.changeCursor(cursor);
            mItemCursor = (ItemDatabase.ItemCursor)cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(
                    R.layout.list_select_row_layout, parent, false);

            CheckBox selectItem = (CheckBox)view.findViewById(R.id.selectItem);
            // Reuses the selectable row layout, with its checkbox hidden.
            selectItem.setVisibility(View.GONE);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // mItemCursor is the same object as the cursor argument, which CursorAdapter has
            // already moved to the row being bound.
            Item item = mItemCursor.getItem();

            TextView title = (TextView)view.findViewById(R.id.selectTitle);
            title.setText(item.getTitle());
        }
    }

    private static class ItemListCursorLoader extends SQLiteCursorLoader {
        private long mDestId;

        public ItemListCursorLoader(Context context, long destId) {
            super(context);
            mDestId = destId;
        }

        @Override
        protected Cursor loadCursor() {
            // A destId of 0 or less yields no cursor. The "Audio" scope limits the list to audio
            // episodes.
            if (mDestId > 0) {
                ListDescriptor list = new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, mDestId);
                list.setScope("Audio");
                return ItemManager.get().queryItems(list);
            }
            return null;
        }
    }

}
