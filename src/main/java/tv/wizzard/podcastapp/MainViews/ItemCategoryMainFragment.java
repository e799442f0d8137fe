/*
 * The list loads its categories off the main thread with ItemCategoryCursorLoader and binds each
 * row with ItemCategoryCursorAdapter. The adapter shows the category name and an episode count
 * that it asks of ItemManager. Selecting a row stores the category's id on mListDescriptor. It
 * then builds a fresh category ListDescriptor that carries that id and hands it to
 * CatalogMainActivity. The two factory overrides at the end supply this loader and adapter.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.ItemCategory;
import tv.wizzard.podcastapp.DB.ItemCategoryDatabase;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ItemCategoryManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;

/**
 * Lists the item categories with their episode counts; a category opens its episodes in
 * CatalogMainActivity.
 */
public class ItemCategoryMainFragment extends ListMainFragment {

    /**
     * Each row casts the cursor to ItemCategoryCursor, so the loader must return that cursor type.
     */
    private class ItemCategoryCursorAdapter extends RowCursorAdapter {
        public ItemCategoryCursorAdapter(Cursor cursor) {
            super(cursor, R.layout.list_main_row);
        }

        @Override
        public Object getObjectAtPosition(int position) {
            // CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
            // category is read from that row.
            return ((ItemCategoryDatabase.ItemCategoryCursor) getItem(position)).getCategory();
        }

        // A category is no BaseDBElem: its row id is the id that onElemSelected keeps.
        @Override
        protected long getElemId(Object elem) {
            return ((ItemCategory) elem).getId();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The cursor passed in is already on the row being bound. The count is asked of
            // ItemManager every time a row is bound, including when a scrolled-away row comes
            // back.
            ItemCategory category = ((ItemCategoryDatabase.ItemCategoryCursor) cursor).getCategory();
            ((TextView) view.findViewById(R.id.rowTitle)).setText(category.getName());
            ((TextView) view.findViewById(R.id.rowDetail)).setText(ItemManager.get().getItemCategoryCount(category.getId()) + " Episodes");
        }
    }

    private static class ItemCategoryCursorLoader extends SQLiteCursorLoader {
        public ItemCategoryCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            // This query runs inside SQLiteCursorLoader.loadInBackground, off the main thread.
            return ItemCategoryManager.get().queryItemCategories();
        }
    }

    @Override
    protected void onElemSelected(Object elem, int position, View view) {
        ItemCategory category = (ItemCategory) elem;
        // The chosen category's id is recorded on this list's own descriptor before the catalog
        // screen opens.
        mListDescriptor.setLastSelectedLibsynId(category.getId());
        ListDescriptor descriptor = new ListDescriptor(LibsynListDescriptor.TYPE_CATEGORY, 0);
        // The category id is the only filter set on the new descriptor.
        descriptor.setItemCategoryId(category.getId());
        Intent intent = new Intent(getActivity(), CatalogMainActivity.class);
        // The descriptor goes into the intent as an extra, so CatalogMainActivity gets its own
        // copy rather than this object.
        intent.putExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR, descriptor);
        startActivity(intent);
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // Each call builds a new loader bound to the hosting activity.
        return new ItemCategoryCursorLoader(getActivity());
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        // The adapter wraps whatever cursor it is handed, which may be null.
        return new ItemCategoryCursorAdapter(cursor);
    }
}
