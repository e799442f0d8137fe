package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

    private class ItemCategoryCursorAdapter extends LibsynCursorAdapter {
        public ItemCategoryCursorAdapter(Cursor cursor) {
            super(getActivity(), cursor, 0);
        }

        @Override
        public void refill(Cursor cursor) {
            changeCursor(cursor);
        }

        @Override
        public Object getObjectAtPosition(int position) {
            return ((ItemCategoryDatabase.ItemCategoryCursor) getItem(position)).getCategory();
        }

        @Override
        public int getPositionWithLibsynId(long libsynId) {
            for (int i = 0; i < getCount(); i++) {
                if (((ItemCategory) getObjectAtPosition(i)).getId() == libsynId) {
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
            return LayoutInflater.from(context).inflate(R.layout.list_main_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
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
            return ItemCategoryManager.get().queryItemCategories();
        }
    }

    @Override
    protected void onElemSelected(Object elem, int position, View view) {
        ItemCategory category = (ItemCategory) elem;
        mListDescriptor.setLastSelectedLibsynId(category.getId());
        ListDescriptor descriptor = new ListDescriptor(LibsynListDescriptor.TYPE_CATEGORY, 0);
        descriptor.setItemCategoryId(category.getId());
        Intent intent = new Intent(getActivity(), CatalogMainActivity.class);
        intent.putExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR, descriptor);
        startActivity(intent);
    }

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = null;
        secondaryActivityClass = CatalogMainActivity.class;
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        return new ItemCategoryCursorLoader(getActivity());
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new ItemCategoryCursorAdapter(cursor);
    }
}
