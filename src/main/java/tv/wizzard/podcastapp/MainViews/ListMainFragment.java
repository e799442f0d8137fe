/*
 * Shows a database-backed list as a navigation page, with the concrete subclass supplying the
 * loader and the adapter. onCreate reads the LibsynListDescriptor from the arguments and registers
 * broadcast receivers, and onCreateView wires the search view and row clicks and starts loader 0.
 * Every load result goes through onLoadFinished, which creates the adapter once and refills it
 * afterwards. Each later change (search text, scope, menu refresh, show update, reload broadcast)
 * restarts that same loader through reload. The descriptor is shared state: search edits write
 * into it, and a row selection records the id that the first load scrolls back to.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import tv.wizzard.podcastapp.DB.BaseDBElem;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynSearchView;

/**
 * A menu page listing a cursor from getCursorLoader through getCursorAdapter, described by the
 * LibsynListDescriptor in the fragment's user object: its options menu, refresh and the search
 * scope and filter. A row opens the secondary page with the row's id, position and descriptor.
 */
public abstract class ListMainFragment extends MainFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Extras key under which onElemSelected passes the tapped row's position to the secondary
     * page.
     */
    public static final String LIST_POSITION = "tv.wizzard.podcastapp.list_position";
    /**
     * Extras key for the parcelled list descriptor that is passed along with a selection.
     */
    public static final String LIST_DESCRIPTOR = "tv.wizzard.podcastapp.list_descriptor";
    /**
     * Id of the Refresh item that onCreateOptionsMenu adds; onOptionsItemSelected checks it before
     * passing any other item to the descriptor.
     */
    private static final int MENU_REFRESH = Menu.FIRST + 100;

    /**
     * Told by a descriptor's menu when edit mode is toggled or the list must be redrawn.
     */
    public interface OnActionToggledListener {
        void onActionEditMode(boolean isChecked);
        void onActionRefresh();
    }

    /**
     * The adapter of a list whose rows are inflated from one layout: a new cursor replaces the
     * old one and a row is found by its element's libsyn id; edit mode and transitions are unused.
     */
    protected abstract class RowCursorAdapter extends LibsynCursorAdapter {
        /**
         * Layout resource that newView inflates for every row; filling the row in is left to
         * subclasses.
         */
        private final int mRowLayout;

        public RowCursorAdapter(Cursor cursor, int rowLayout) {
            super(getActivity(), cursor, 0);
            mRowLayout = rowLayout;
        }

        /** The id that getPositionWithLibsynId compares: a BaseDBElem's libsyn id. */
        protected long getElemId(Object elem) {
            return ((BaseDBElem) elem).getLibsynId();
        }

        @Override
        public void refill(Cursor cursor) {
            changeCursor(cursor);
        }

        /**
         * Scans the rows in order, building each row's object, and returns the first whose id
         * matches, or -1 when none does or the list is empty; the cost grows with the row count.
         */
        @Override
        public int getPositionWithLibsynId(long libsynId) {
            for (int i = 0; i < getCount(); i++) {
                if (getElemId(getObjectAtPosition(i)) == libsynId) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void setEditMode(boolean isInEditMode) {
        }

        @Override
        public View extractTransitionViewFromView(View view) {
            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(mRowLayout, parent, false);
        }
    }

    protected ListView mElemList;
    protected LibsynListDescriptor mListDescriptor;
    protected LibsynCursorAdapter mAdapter;
    protected LibsynSearchView mSearchView;
    /**
     * False until the first load has finished, so the scroll to the last selection in
     * onLoadFinished happens on that first load only and later reloads, such as while typing a
     * search, leave the scroll position alone.
     */
    private boolean mSelectionRestored;

    /**
     * Handed to the descriptor's menu in onCreateOptionsMenu; edit-mode changes are dropped while
     * no adapter exists yet, that is before the first load.
     */
    private OnActionToggledListener mActionListener = new OnActionToggledListener() {
        @Override
        public void onActionEditMode(boolean isChecked) {
            if (mAdapter != null) {
                mAdapter.setEditMode(isChecked);
            }
        }

        @Override
        public void onActionRefresh() {
            reload();
        }
    };

    /**
     * Registered on the application context, so it can fire while the fragment is detached, which
     * isAdded guards against; a missing destId extra reads as 0.
     */
    private BroadcastReceiver mShowUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                onShowUpdated(ShowManager.get().getShow(intent.getLongExtra("destId", 0)));
            }
        }
    };

    // Reloads the list on the broadcast that getReloadAction names.
    private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /**
     * The broadcast on which the list is reloaded, or null for none.
     */
    protected String getReloadAction() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a descriptor the page gets no options menu, no search view and no
        // remembered selection.
        mListDescriptor = getArguments() == null ? null
                : (LibsynListDescriptor) getArguments().getParcelable(MainMenuManager.FRAGMENT_USER_OBJECT);
        if (mListDescriptor != null) {
            // The options menu is only requested when a descriptor is present, which
            // onCreateOptionsMenu relies on when it reads the descriptor without a null check.
            setHasOptionsMenu(mListDescriptor.hasOptionsMenu() || mListDescriptor.isRefreshable());
        }
        LibsynApp.getContext().registerReceiver(mShowUpdatedReceiver, new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED"),
                LibsynBroadcast.PRIVATE_PERMISSION, null);
        // getReloadAction must give the same answer here and in onDestroy, because unregistering
        // follows the same test.
        if (getReloadAction() != null) {
            LibsynApp.getContext().registerReceiver(mReloadReceiver, new IntentFilter(getReloadAction()),
                    LibsynBroadcast.PRIVATE_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mShowUpdatedReceiver);
        if (getReloadAction() != null) {
            LibsynApp.getContext().unregisterReceiver(mReloadReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mElemList = (ListView) v.findViewById(R.id.elemList);
        mSearchView = (LibsynSearchView) v.findViewById(R.id.searchView);
        // Only filtered descriptors show the search view, and setupSearch treats them as a
        // ListDescriptor.
        if (mListDescriptor != null && mListDescriptor.isFiltered()) {
            setupSearch();
        } else {
            mSearchView.setVisibility(View.GONE);
        }
        mElemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getObjectAtPosition may also set the secondary classes for this row.
                Object elem = mAdapter.getObjectAtPosition(position);
                if (elem != null) {
                    onElemSelected(elem, position, view);
                }
            }
        });
        // Loader id 0 is the one reload restarts; on a recreated view the LoaderManager reuses an
        // existing loader with this id and delivers its last cursor again.
        getLoaderManager().initLoader(0, null, this);
        return v;
    }

    private void setupSearch() {
        final ListDescriptor ld = (ListDescriptor) mListDescriptor;
        mSearchView.setShow(getShow());
        mSearchView.setScopeAndSearchText(ld.getScope(), ld.getSearchText());
        mSearchView.setOnCheckedChangeListener(new LibsynSearchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(LibsynSearchView view, int radioButtonId) {
                View rb = view.findViewById(radioButtonId);
                if (rb instanceof RadioButton && ((RadioButton) rb).isChecked()) {
                    String scope = ((RadioButton) rb).getText().toString();
                    // A scope button labelled "More ..." is not taken as a scope, so it leaves the
                    // descriptor and the list unchanged.
                    if (!scope.equals("More ...")) {
                        ld.setScope(scope);
                        reload();
                    }
                }
            }
        });
        mSearchView.setOnQueryTextListener(new LibsynSearchView.OnQueryTextChangeListener() {
            @Override
            public boolean onQueryTextSubmit(LibsynSearchView view, String query) {
                // Submitting does nothing here, because the list already follows every text change
                // below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(LibsynSearchView view, String newText) {
                // Each keystroke stores the text in the shared descriptor before the loader is
                // restarted.
                ld.setSearchText(newText);
                reload();
                return true;
            }
        });
    }

    /**
     * The show this list belongs to: the descriptor's, or the app's show when that is 0.
     */
    protected Show getShow() {
        // Example: a descriptor with destId 0 and an app_dest_id of "42" yields show 42; with an
        // empty app_dest_id the lookup is made with 0.
        long destId = mListDescriptor == null ? 0 : mListDescriptor.getDestId();
        String appDestId = getResources().getString(R.string.app_dest_id);
        if (destId == 0 && !Utils.empty(appDestId)) {
            destId = Long.parseLong(appDestId);
        }
        return ShowManager.get().getShow(destId);
    }

    /**
     * Opens the secondary page for a selected row, a BaseDBElem unless a subclass overrides this.
     */
    protected void onElemSelected(Object elem, int position, View view) {
        // The id is recorded in the descriptor, which also travels with the extras, so
        // onLoadFinished can scroll back to this row when the page is created again with that
        // descriptor.
        long libsynId = ((BaseDBElem) elem).getLibsynId();
        Bundle extras = new Bundle();
        extras.putLong(LibsynActionBarActivity.ELEM_ID, libsynId);
        extras.putInt(LIST_POSITION, position);
        if (mListDescriptor != null) {
            mListDescriptor.setLastSelectedLibsynId(libsynId);
            extras.putParcelable(LIST_DESCRIPTOR, mListDescriptor);
        }
        ((LibsynActionBarActivity) getActivity()).showPage(secondaryFragmentClass, secondaryActivityClass,
                extras, mAdapter.extractTransitionViewFromView(view));
    }

    /**
     * Does nothing while the fragment is not added, since broadcasts and listeners may call it
     * then; otherwise it discards loader 0's result and loads a fresh cursor.
     */
    protected void reload() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    public void onShowUpdated(Show show) {
        // The list is reloaded below even when there is no show, search view or filtered
        // descriptor.
        if (show != null && mSearchView != null && mListDescriptor != null && mListDescriptor.isFiltered()) {
            // The show's file classes decide the scope buttons; the chosen scope is checked again.
            mSearchView.setShow(show);
            mSearchView.setScopeAndSearchText(((ListDescriptor) mListDescriptor).getScope(),
                    ((ListDescriptor) mListDescriptor).getSearchText());
        }
        reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mListDescriptor.hasOptionsMenu()) {
            mListDescriptor.defineMenu(getActivity(), menu, inflater, mActionListener);
        }
        if (mListDescriptor.isRefreshable()) {
            menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, "Refresh");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REFRESH) {
            Intent intent = new Intent(getActivity(), BackendService.class);
            // Without a positive destId the service is started with no destId extra.
            if (mListDescriptor.getDestId() > 0) {
                intent.putExtra("tv.wizzard.podcastapp.destId", mListDescriptor.getDestId());
            }
            getActivity().startService(intent);
            return true;
        }
        // Every other item goes to the descriptor first and then to the default handling, whose
        // result is returned.
        mListDescriptor.onOptionsItemSelected(getActivity(), item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is built from the first cursor only; later cursors replace the adapter's
        // cursor, so the list keeps the same adapter.
        if (mAdapter == null) {
            mAdapter = getCursorAdapter(data);
        } else {
            mAdapter.refill(data);
        }
        // setAdapter is skipped on refills, where the list already holds this adapter.
        if (mElemList.getAdapter() != mAdapter) {
            mElemList.setAdapter(mAdapter);
        }
        // The row last selected (e.g. on a restored back stack) is scrolled to on the first load.
        if (!mSelectionRestored && mListDescriptor != null && mListDescriptor.getLastSelectedLibsynId() != 0) {
            int position = mAdapter.getPositionWithLibsynId(mListDescriptor.getLastSelectedLibsynId());
            if (position >= 0) {
                mElemList.setSelection(position);
            }
        }
        mSelectionRestored = true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the cursor the loader is releasing; the adapter itself is kept for the next
            // load.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_main;
    }

    /**
     * Called each time loader 0 is created or restarted, so it must return a new loader.
     */
    protected abstract Loader<Cursor> getCursorLoader();

    /**
     * Called once, with the first loaded cursor.
     */
    protected abstract LibsynCursorAdapter getCursorAdapter(Cursor cursor);
}
