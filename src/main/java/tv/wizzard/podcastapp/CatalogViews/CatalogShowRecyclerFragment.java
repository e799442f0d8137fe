/*
 * Lists shows in a RecyclerView of CatalogShowWidget tiles. reload asks loadShows for the shows
 * matching the current search text, gives that list to the adapter and redraws. Subclasses replace
 * loadShows to list a different set of shows. matchesSearch and showsFromCursor are shared static
 * helpers, and the categorized catalog uses matchesSearch too. A reload happens on resume, on
 * every show-update broadcast and on each change to the search text.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.CatalogShowWidget;
import tv.wizzard.podcastapp.Widgets.LibsynSearchView;

/**
 * The catalog without categories: every show as a CatalogShowWidget tile. A tile opens the show
 * detail screen by itself. The list is reloaded on resume and whenever a show changes.
 */
public class CatalogShowRecyclerFragment extends MainFragment implements LibsynSearchView.OnQueryTextChangeListener {
    private RecyclerView mRecyclerView;
    /**
     * Created with the fragment, so the view is given the same adapter each time it is created;
     * reload only swaps its list.
     */
    private ShowAdapter mAdapter = new ShowAdapter();
    private String mSearchText;

    private BroadcastReceiver mShowUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any show update, whatever its dest id, reloads the whole list.
            reload();
        }
    };

    protected int getLayoutResId() {
        return R.layout.catalog_show_recycler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.showRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        ((LibsynSearchView) v.findViewById(R.id.showSearchView)).setOnQueryTextListener(this);
        // Shows are searched by title only; the episode scopes do not apply.
        v.findViewById(R.id.search_scope).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mShowUpdatedReceiver, new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED"));
        reload();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mShowUpdatedReceiver);
        super.onPause();
    }

    protected ArrayList<Show> loadShows(String searchText) {
        ArrayList<Show> result = new ArrayList<Show>();
        // Reads every show, then filters in memory with the same rule the categorized catalog
        // uses.
        for (Show show : showsFromCursor(ShowManager.get().getShows())) {
            if (matchesSearch(show, searchText))
                result.add(show);
        }
        return result;
    }

    static boolean matchesSearch(Show show, String searchText) {
        // A null or empty search matches every show. Otherwise the match is a case-insensitive
        // substring test on the title, lowered with Locale.US, so "tech" matches "Daily
        // Technology". A show without a title never matches a non-empty search.
        return Utils.empty(searchText) || (show.getTitle() != null
                && show.getTitle().toLowerCase(Locale.US).contains(searchText.toLowerCase(Locale.US)));
    }

    /**
     * Reads every show and closes the cursor.
     */
    static ArrayList<Show> showsFromCursor(ShowDatabase.ShowCursor cursor) {
        ArrayList<Show> shows = new ArrayList<Show>();
        // Rewinding first means every row is read even if the cursor was already moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
            shows.add(cursor.getShow());
        // The cursor is closed here, so callers must not use it after this call.
        cursor.close();
        return shows;
    }

    void reload() {
        // The whole list is replaced, so the full notify is needed for the adapter to pick up the
        // new count.
        mAdapter.mShows = loadShows(mSearchText);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(LibsynSearchView view, String query) {
        return onQueryTextChange(view, query);
    }

    @Override
    public boolean onQueryTextChange(LibsynSearchView view, String newText) {
        mSearchText = newText;
        reload();
        return true;
    }

    private static class ShowHolder extends RecyclerView.ViewHolder {
        private CatalogShowWidget mWidget;

        ShowHolder(CatalogShowWidget widget) {
            super(widget);
            mWidget = widget;
        }
    }

    private static class ShowAdapter extends RecyclerView.Adapter<ShowHolder> {
        private ArrayList<Show> mShows = new ArrayList<Show>();

        @Override
        public ShowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CatalogShowWidget widget = new CatalogShowWidget(parent.getContext());
            widget.doInflate();
            // A widget built in code has no layout params yet; these make each tile full width and
            // as tall as its content.
            widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ShowHolder(widget);
        }

        @Override
        public void onBindViewHolder(ShowHolder holder, int position) {
            // Holders are reused, so each bind sets both the show and the verbose mode again to
            // overwrite the previous tile's state.
            holder.mWidget.setShow(mShows.get(position));
            holder.mWidget.setVerbose(true);
        }

        @Override
        public int getItemCount() {
            return mShows.size();
        }
    }
}
