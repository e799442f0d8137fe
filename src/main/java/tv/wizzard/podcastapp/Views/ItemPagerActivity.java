/*
 * Opens a cursor for the list descriptor, finds the row that holds the requested episode, and
 * backs a ViewPager with that cursor. The adapter moves the shared cursor to each requested page
 * and builds that row's fragment. If the episode can't be placed in the list, the cursor is closed
 * and a pager of one page, or none, shows the single item. The cursor stays open for the
 * activity's life and is closed in onDestroy.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Player.NowPlayingFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/**
 * Pages through the episodes of the list descriptor extra, starting at the list position (or the
 * element id); one detail fragment per episode, chosen by its file class. Without a descriptor it
 * shows just the element id's episode. The now playing bar sits below the pages.
 */
public class ItemPagerActivity extends LibsynActionBarActivity
        implements LibsynFragment.setMaximizeImage, NowPlayingFragment.OnNowPlayingCancelledListener {
    /**
     * Optional hint for the starting row; -1 or a stale value falls back to a search by element
     * id.
     */
    public static final String LIST_POSITION = "tv.wizzard.podcastapp.list_position";

    private ViewPager mViewPager;
    private ListDescriptor mListDescriptor;
    private ItemDatabase.ItemCursor mCursor;
    private Item mSingleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_pager);

        long itemId = getIntent().getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0);
        int position = getIntent().getIntExtra(LIST_POSITION, -1);
        mListDescriptor = getIntent().getParcelableExtra(ItemDetailFragment.LIST_DESCRIPTOR);

        if (mListDescriptor != null) {
            mCursor = ItemManager.get().queryItems(mListDescriptor);
            // The bounds checks come first so itemAt only moves to a real row. Example: position 7
            // in a 5-row list, or a row whose id differs because the list changed, starts the
            // linear scan.
            if (position < 0 || position >= mCursor.getCount() || !itemAt(position, itemId)) {
                position = -1;
                // Reset before the loop so moveToNext starts at row 0 after itemAt moved the
                // cursor.
                mCursor.moveToPosition(-1);
                while (mCursor.moveToNext()) {
                    if (mCursor.getItem().getItemId() == itemId) {
                        position = mCursor.getPosition();
                        break;
                    }
                }
            }
            // The episode is no longer in the list: show it on its own.
            if (position < 0) {
                mCursor.close();
                mCursor = null;
            }
        }
        if (mCursor == null) {
            mSingleItem = ItemManager.get().getItem(itemId);
            // A null item gives a page count of 0, so the pager shows nothing.
            position = 0;
        }

        mViewPager = (ViewPager) findViewById(R.id.itemPager);
        mViewPager.setAdapter(new SmartFragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (mCursor == null)
                    return ItemDetailFragment.newInstanceForItem(mSingleItem, null);
                // The one cursor is shared by every getItem call, so its position is meaningful
                // only right after this move.
                mCursor.moveToPosition(position);
                return ItemDetailFragment.newInstanceForItem(mCursor.getItem(), mListDescriptor);
            }

            @Override
            public int getCount() {
                if (mCursor == null)
                    return mSingleItem != null ? 1 : 0;
                return mCursor.getCount();
            }
        });
        // false skips the scroll animation to the start page.
        mViewPager.setCurrentItem(position, false);

        // On recreation the fragment manager restores the now playing fragment itself; adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.nowPlayingContainer, new NowPlayingFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null)
            mCursor.close();
    }

    @Override
    public void onNowPlayingCancelled() {
        findViewById(R.id.nowPlayingContainer).setVisibility(View.GONE);
    }

    /**
     * A tap on the detail image shows it enlarged over the screen until tapped again.
     */
    @Override
    public void onSetMaximizeImage(final ImageView image) {
        if (image == null)
            return;
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enlarged view shows the small image's drawable as it is at tap time and
                // closes on a tap.
                final Dialog dialog = new Dialog(ItemPagerActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView large = new ImageView(ItemPagerActivity.this);
                large.setImageDrawable(image.getDrawable());
                large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(large);
                dialog.show();
            }
        });
    }

    /**
     * Caller ensures 0 <= position < count.
     */
    private boolean itemAt(int position, long itemId) {
        mCursor.moveToPosition(position);
        return mCursor.getItem().getItemId() == itemId;
    }
}
