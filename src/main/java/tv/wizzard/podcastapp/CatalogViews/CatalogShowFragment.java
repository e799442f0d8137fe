/*
 * Builds the catalog grouped by category. CatalogTask reads every stored category off the main
 * thread, asks the backend for each category's shows, and maps the answers onto shows already in
 * the local database, keeping the cursor's order. onPostExecute swaps that result into mCatalog,
 * and showCatalog rebuilds the container from it, filtering tiles with the same title match as the
 * flat catalog. The task runs on every resume and on a show-update broadcast with dest id 0. A
 * search only re-filters the catalog already held and fetches nothing.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.DB.CategoryDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.CatalogShowWidget;
import tv.wizzard.podcastapp.Widgets.LibsynSearchView;

/**
 * The catalog by category: each category stored by the sync, with its shows (as the backend lists
 * them) in a row of CatalogShowWidget tiles. Categories without (matching) shows are left out.
 */
public class CatalogShowFragment extends MainFragment implements LibsynSearchView.OnQueryTextChangeListener {
    private LinearLayout mContainer;
    /**
     * Insertion order keeps the categories in cursor order on screen; the task replaces the whole
     * map and never edits it in place.
     */
    private LinkedHashMap<Category, ArrayList<Show>> mCatalog = new LinkedHashMap<Category, ArrayList<Show>>();
    /**
     * Null or empty means no filter, so every show is drawn.
     */
    private String mSearchText;

    // A catalog sync announces itself with dest id 0.
    private BroadcastReceiver mCatalogUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default makes a broadcast without the extra do nothing, and updates for
            // single shows (non-zero ids) never start a refetch.
            if (intent.getLongExtra("destId", -1) == 0)
                new CatalogTask().execute();
        }
    };

    protected int getLayoutResId() {
        return R.layout.catalog_show_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mContainer = (LinearLayout) v.findViewById(R.id.catalogContainer);
        ((LibsynSearchView) v.findViewById(R.id.showSearchView)).setOnQueryTextListener(this);
        // Shows are searched by title only; the episode scopes do not apply.
        v.findViewById(R.id.search_scope).setVisibility(View.GONE);
        // The first draw uses whatever mCatalog holds, which is empty for a new fragment, so the
        // container stays blank until a task finishes.
        showCatalog();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mCatalogUpdatedReceiver, new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED"));
        new CatalogTask().execute();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mCatalogUpdatedReceiver);
        super.onPause();
    }

    private void showCatalog() {
        // Rebuilt from scratch on every call, so a search or a new catalog never leaves old tiles
        // behind.
        mContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Map.Entry<Category, ArrayList<Show>> entry : mCatalog.entrySet()) {
            LinearLayout row = new LinearLayout(getActivity());
            for (Show show : entry.getValue()) {
                // With the search "news", a show titled "Morning News" is kept and one titled
                // "Weekly" is skipped; case is ignored.
                if (!CatalogShowRecyclerFragment.matchesSearch(show, mSearchText))
                    continue;
                CatalogShowWidget widget = new CatalogShowWidget(getActivity());
                widget.doInflate();
                widget.setShow(show);
                widget.setVerbose(false);
                row.addView(widget);
            }
            // The header and scroller are added only after the tiles are known, so a category with
            // no matching show leaves nothing on screen.
            if (row.getChildCount() == 0)
                continue;
            // Passing the container with attach set to false gives the header its layout params
            // without adding it twice.
            TextView header = (TextView) inflater.inflate(R.layout.catalog_category_header, mContainer, false);
            header.setText(entry.getKey().getName());
            mContainer.addView(header);
            HorizontalScrollView scroller = new HorizontalScrollView(getActivity());
            scroller.addView(row);
            mContainer.addView(scroller);
        }
    }

    @Override
    public boolean onQueryTextSubmit(LibsynSearchView view, String query) {
        return onQueryTextChange(view, query);
    }

    @Override
    public boolean onQueryTextChange(LibsynSearchView view, String newText) {
        mSearchText = newText;
        showCatalog();
        return true;
    }

    private class CatalogTask extends AsyncTask<Void, Void, LinkedHashMap<Category, ArrayList<Show>>> {
        @Override
        protected LinkedHashMap<Category, ArrayList<Show>> doInBackground(Void... params) {
            LinkedHashMap<Category, ArrayList<Show>> catalog = new LinkedHashMap<Category, ArrayList<Show>>();
            CategoryDatabase.CategoryCursor cursor = PodcastAppDatabaseHelper.get().queryCategories();
            // Rewinding to before the first row lets the while loop's moveToNext visit every row,
            // starting with the first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Category category = cursor.getCategory();
                // One backend request per category, made one after another on the background
                // thread.
                ArrayList<Show> shows = new CategoryBackend().fetchCategoryShows(category.getCatId());
                // A failed fetch drops the category; an empty list is kept but showCatalog draws
                // nothing for it.
                if (shows != null)
                    catalog.put(category, shows);
            }
            cursor.close();
            return catalog;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<Category, ArrayList<Show>> catalog) {
            // The fragment can be detached before the fetches finish; the result is then dropped
            // instead of touching views.
            if (!isAdded())
                return;
            mCatalog = catalog;
            showCatalog();
        }
    }

    /**
     * Asks the backend which catalog shows belong to a category and returns them as stored by
     * the sync; shows not synced yet are left out. Null when the fetch fails.
     */
    private static class CategoryBackend extends MobileBackend {
        ArrayList<Show> fetchCategoryShows(long catId) {
            String catalogId = LibsynApp.getContext().getString(R.string.app_catalog_id);
            // On success fetchShows leaves parsedResponse filled, and it is read below as a list
            // of maps.
            if (!fetchShows(catalogId, String.valueOf(catId)))
                return null;
            ArrayList<Show> shows = new ArrayList<Show>();
            for (Object o : (List<?>) parsedResponse) {
                Map<?, ?> m = (Map<?, ?>) o;
                String feedUrl = (String) m.get("feed_url");
                // An entry without a feed_url uses its dest_id; an entry with a feed URL gets its
                // id from ExternalShowManager.
                long destId = Utils.empty(feedUrl) ? ((Number) m.get("dest_id")).longValue()
                        : ExternalShowManager.retrieveDestId(feedUrl);
                Show show = ShowManager.get().getShow(destId);
                // A show the sync has not stored yet resolves to null and is skipped.
                if (show != null)
                    shows.add(show);
            }
            return shows;
        }
    }
}
