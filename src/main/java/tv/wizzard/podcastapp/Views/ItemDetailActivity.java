package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.os.Bundle;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;

/**
 * One episode by id: its detail page, or its notes when SHOW_NOTES is set.
 */
public class ItemDetailActivity extends SingleFragmentActivity {
    public static final String SHOW_NOTES = "tv.wizzard.podcastapp.show_notes";

    @Override
    protected Fragment createFragment() {
        long id = getIntent().getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0);
        Item item = id != 0 ? ItemManager.get().getItem(id) : null;
        if (item == null)
            return null;

        if (getIntent().getBooleanExtra(SHOW_NOTES, false)) {
            Bundle args = new Bundle();
            args.putSerializable(ItemDetailFragment.LIST_ELEMENT_ID, id);
            NotesFragment notes = new NotesFragment();
            notes.setArguments(args);
            return notes;
        }
        return ItemDetailFragment.newInstanceForItem(item, null);
    }
}
