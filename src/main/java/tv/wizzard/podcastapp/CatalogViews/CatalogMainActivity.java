/*
 * Hosts an episode list built from the list descriptor in the starting intent. Alert descriptors
 * get the alerts list fragment and all others get the item list, and the descriptor is passed to
 * the fragment under the user-object argument. On tablets the two-pane layout is used, and
 * showPage catches requests to open the episode pager so the detail fragment replaces what is in
 * the detail container. Every other page request goes to the base activity.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.AlertListMainFragment;
import tv.wizzard.podcastapp.MainViews.ItemListMainFragment;
import tv.wizzard.podcastapp.MainViews.ListMainFragment;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;

/**
 * The episodes of one show, category or playlist (or one show's alerts), given as a list
 * descriptor. Tablets get the two-pane layout with the selected episode's detail beside the
 * list; otherwise a selection opens ItemPagerActivity.
 */
public class CatalogMainActivity extends SingleFragmentActivity {
    public static final String EXTRA_LIST_DESCRIPTOR = "tv.wizzard.android.list_descriptor";

    @Override
    protected int getLayoutResId() {
        // The isTablet resource picks the two-pane layout; other devices use the base activity's
        // layout.
        if (getResources().getBoolean(R.bool.isTablet))
            return R.layout.activity_catalog_main;
        return super.getLayoutResId();
    }

    @Override
    protected Fragment createFragment() {
        LibsynListDescriptor descriptor = getIntent().getParcelableExtra(EXTRA_LIST_DESCRIPTOR);
        Class<?> listClass = ItemListMainFragment.class;
        // A missing descriptor still gets the item list fragment, and null is stored as its
        // argument.
        if (descriptor != null && descriptor.getType() == LibsynListDescriptor.TYPE_ALERTS)
            listClass = AlertListMainFragment.class;

        Fragment f = MainFragment.newInstance(listClass, 0);
        Bundle args = f.getArguments();
        // The bundle from newInstance is reused when present, so its values are kept alongside the
        // added descriptor.
        if (args == null)
            args = new Bundle();
        args.putParcelable(MainMenuManager.FRAGMENT_USER_OBJECT, descriptor);
        f.setArguments(args);
        return f;
    }

    /**
     * In the two-pane layout an episode opens beside the list instead of in ItemPagerActivity.
     */
    @Override
    public void showPage(Class<?> fragmentClass, Class<?> activityClass, Bundle extras, View sharedView) {
        // The presence of the detail container decides, not the isTablet flag; a layout without
        // that container always falls back to the pager activity.
        if (activityClass == ItemPagerActivity.class && findViewById(R.id.detailContainer) != null) {
            Item item = ItemManager.get().getItem(extras.getLong(ELEM_ID));
            // An id that resolves to no item also falls back to the pager activity.
            if (item != null) {
                Parcelable descriptor = extras.getParcelable(ListMainFragment.LIST_DESCRIPTOR);
                Fragment f = ItemDetailFragment.newInstanceForItem(item,
                        descriptor instanceof ListDescriptor ? (ListDescriptor) descriptor : null);
                getFragmentManager().beginTransaction().replace(R.id.detailContainer, f).commit();
                return;
            }
        }
        super.showPage(fragmentClass, activityClass, extras, sharedView);
    }
}
