/*
 * Hosts three ItemListMainFragment pages in a ViewPager, and each page's index is also the type of
 * its ListDescriptor. The pager descriptor from the arguments, or a fresh one, supplies the tab to
 * open and one saved page descriptor. That saved descriptor is reused only for the page whose type
 * it matches.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ListPagerDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/**
 * The phone layout's episodes page: Episodes, Favorites and Downloads lists in a ViewPager, opened
 * on the tab of the descriptor the page was restored for.
 */
public class ListMainPagerFragment extends MainFragment {
    /**
     * Order matters: a page's index here is also the type of the ListDescriptor it is built with.
     */
    private static final int[] PAGE_TITLES = { R.string.title_episodes_view, R.string.title_favorites_view,
            R.string.title_downloads_view };

    private ListPagerDescriptor mPagerDescriptor;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a check, so this page must be created with arguments, as
        // newInstance does.
        mPagerDescriptor = getArguments().getParcelable(MainMenuManager.FRAGMENT_USER_OBJECT);
        if (mPagerDescriptor == null) {
            mPagerDescriptor = new ListPagerDescriptor();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mViewPager.setAdapter(new SmartFragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ListDescriptor descriptor = mPagerDescriptor.getPageDescriptor();
                // Example: a saved descriptor of type 2 is passed to page 2, while pages 0 and 1
                // get new descriptors of their own type.
                if (descriptor == null || descriptor.getType() != position) {
                    descriptor = new ListDescriptor(position);
                }
                // Each page gets its index as menu position, and the descriptor is added to those
                // same arguments.
                Fragment f = newInstance(ItemListMainFragment.class, position);
                f.getArguments().putParcelable(MainMenuManager.FRAGMENT_USER_OBJECT, descriptor);
                return f;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        // On recreation the ViewPager restores its own current tab, so the descriptor's tab is
        // applied on a fresh start only.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(mPagerDescriptor.getSelectedPage());
        }
        return v;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_pager;
    }
}
