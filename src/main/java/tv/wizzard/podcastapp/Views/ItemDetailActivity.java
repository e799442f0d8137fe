package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.os.Bundle;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;

/**
 * One episode by id: its detail page, or its notes, bonus video or bonus PDF when SHOW_NOTES,
 * SHOW_BONUS or SHOW_BONUS_PDF is set. Without an episode, the show bonus video of the show id.
 */
public class ItemDetailActivity extends SingleFragmentActivity {
    public static final String SHOW_NOTES = "tv.wizzard.podcastapp.show_notes";
    public static final String SHOW_BONUS = "tv.wizzard.podcastapp.show_bonus";
    public static final String SHOW_BONUS_PDF = "tv.wizzard.podcastapp.show_bonus_pdf";

    @Override
    protected Fragment createFragment() {
        // An id of 0 means no episode was passed.
        long id = getIntent().getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0);
        // With no episode id, the show id alone opens the show's bonus video.
        if (id == 0 && getIntent().hasExtra(ItemDetailFragment.LIST_SHOW_ID))
            return VideoBonusFragment.newInstance(getIntent().getLongExtra(ItemDetailFragment.LIST_SHOW_ID, 0));
        Item item = id != 0 ? ItemManager.get().getItem(id) : null;
        if (item == null)
            return null;

        // The flags are checked in this order, so SHOW_NOTES wins over SHOW_BONUS, which wins over
        // SHOW_BONUS_PDF.
        ItemDetailFragment page = getIntent().getBooleanExtra(SHOW_NOTES, false) ? new NotesFragment()
                : getIntent().getBooleanExtra(SHOW_BONUS, false) ? new VideoBonusFragment()
                : getIntent().getBooleanExtra(SHOW_BONUS_PDF, false) ? new PdfBonusFragment() : null;
        // With no page flag, the page follows the item's file class, without a list descriptor.
        if (page == null)
            return ItemDetailFragment.newInstanceForItem(item, null);
        Bundle args = new Bundle();
        // Stored as a boxed Long; ItemDetailFragment.onCreate reads it back with getLong.
        args.putSerializable(ItemDetailFragment.LIST_ELEMENT_ID, id);
        page.setArguments(args);
        return page;
    }
}
