/*
 * Runs the main screen: a navigation drawer filled from MainMenuManager, a container holding the
 * selected entry's page, and a sliding Now Playing panel. initializeMenus feeds the manager the
 * app's show or application, and the show-updated broadcast repeats this after a sync. selectItem
 * replaces the container fragment, checks the drawer row, sets the title and background, and
 * stores the position that a fresh start reads back. Launch intents can pick a page, or carry push
 * extras that open a URL or an episode, both on creation and in onNewIntent.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.RestoreViewManager;
import tv.wizzard.podcastapp.Managers.ShareDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.AlertNotificationHelper;
import tv.wizzard.podcastapp.Player.NowPlayingFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

/**
 * The launcher: a navigation drawer with MainMenuManager's entries, the selected entry's page, and
 * the Now Playing panel. A "pageDescriptor" extra picks the page to show.
 */
public class MainActivity extends LibsynActionBarActivity implements NowPlayingFragment.OnNowPlayingCancelledListener {
    /**
     * Key used both in the saved instance state and as the preference name for the selected drawer
     * position.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Extra holding a Parcelable that MainMenuManager maps to a menu position.
     */
    public static final String PAGE_DESCRIPTOR = "pageDescriptor";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private SlidingUpPanelLayout mSlidingLayout;
    /**
     * Index into MainMenuManager's menus; selectPageFromIntent resets it to 0 when it is beyond
     * the menu count.
     */
    private int mCurrentSelectedPosition;

    /**
     * Reads MainMenuManager on every call, so notifyDataSetChanged after initializeMenus is enough
     * to show new entries.
     */
    private BaseAdapter mMenuAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return MainMenuManager.get().getNumberMenus();
        }

        @Override
        public Object getItem(int position) {
            return MainMenuManager.get().getMenuTitleForPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full below, so a reused view never keeps another
            // entry's icon or text.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.drawer_row_layout, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.drawerIcon)).setImageResource(MainMenuManager.get().getImageResourceForPosition(position));
            ((TextView) convertView.findViewById(R.id.drawerTitle)).setText(MainMenuManager.get().getMenuTitleForPosition(position));
            ((TextView) convertView.findViewById(R.id.drawerSuperscript)).setText(MainMenuManager.get().getSuperscriptForPosition(position));
            return convertView;
        }
    };

    // After a sync the show (or application) may bring new menu entries.
    private BroadcastReceiver mShowUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is redrawn when the menus did not change.
            if (initializeMenus()) {
                mMenuAdapter.notifyDataSetChanged();
                // The check mark stays on the same index, even if the rebuilt menus moved entries
                // around it.
                mDrawerList.setItemChecked(mCurrentSelectedPosition, true);
                // the synced show's (application's) background image for the page shown
                String imageUrl = MainMenuManager.get().getMenuImageForPosition(mCurrentSelectedPosition);
                if (!Utils.empty(imageUrl)) {
                    BgImageManager.get().setBgUrl(imageUrl);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigationDrawer);
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The home button then opens and closes the drawer in onOptionsItemSelected.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        // Menus are built before the adapter is attached and before any position is selected.
        initializeMenus();
        mDrawerList.setAdapter(mMenuAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        LibsynApp.getContext().registerReceiver(mShowUpdatedReceiver, new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED"),
                LibsynBroadcast.PRIVATE_PERMISSION, null);

        // After recreation the FragmentManager has already restored the page and the Now Playing
        // fragment, so only the position, title, check mark and slide listener are set again, and
        // selectItem is not called.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            setTitle(MainMenuManager.get().getTitleForPosition(mCurrentSelectedPosition));
            mDrawerList.setItemChecked(mCurrentSelectedPosition, true);
            Fragment nowPlayingFragment = getFragmentManager().findFragmentById(R.id.nowPlayingContainer);
            if (nowPlayingFragment instanceof NowPlayingFragment)
                mSlidingLayout.setPanelSlideListener(SingleFragmentActivity.nowPlayingSlideListener((NowPlayingFragment) nowPlayingFragment));
        } else {
            // A fresh start adds the Now Playing fragment once; a recreation finds it in its
            // container instead.
            final NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
            getFragmentManager().beginTransaction().add(R.id.nowPlayingContainer, nowPlayingFragment).commit();
            mSlidingLayout.setPanelSlideListener(SingleFragmentActivity.nowPlayingSlideListener(nowPlayingFragment));

            // Example: a stored position of -1 starts at 0, and one beyond the menu count is reset
            // to 0 by selectPageFromIntent.
            mCurrentSelectedPosition = Math.max(0, Utils.readIntPreference(STATE_SELECTED_POSITION));
            selectPageFromIntent(getIntent());
            RestoreViewManager.get().mainStart();
            ContactRate.checkRate(this, getString(R.string.app_name));
            // Push extras are handled after the page has been selected.
            launchFromPush(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that started the
        // activity.
        setIntent(intent);
        selectPageFromIntent(intent);
        launchFromPush(intent);
    }

    // A push message tapped in the system tray (the app not in front) brings its data as extras:
    // open the URL or the episode that it names, as its notification would.
    private void launchFromPush(Intent intent) {
        // A url extra wins over item_id when both are set; item_id is parsed as a decimal long.
        if (!Utils.empty(intent.getStringExtra("url"))) {
            new AlertNotificationHelper().launchToUrl(intent.getStringExtra("url"));
        } else if (!Utils.empty(intent.getStringExtra("item_id"))) {
            new AlertNotificationHelper().launchToItemId(Long.parseLong(intent.getStringExtra("item_id")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BgImageManager.get().setImageView((LibsynImageView) findViewById(R.id.backgroundImage));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, on the same application context.
        LibsynApp.getContext().unregisterReceiver(mShowUpdatedReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer on the start side.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNowPlayingCancelled() {
        // A panel height of zero hides the collapsed panel once playback is cancelled.
        mSlidingLayout.setPanelHeight(0);
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Gives the menu manager the app's show (single-show app) or application (catalog app) and
     * rebuilds the menus; true when they changed.
     */
    private boolean initializeMenus() {
        // An empty app_dest_id selects the application's menus; otherwise it is parsed as a show
        // id.
        String appDestId = getString(R.string.app_dest_id);
        if (Utils.empty(appDestId)) {
            MainMenuManager.get().setApplication(ApplicationManager.get().getApplication());
        } else {
            MainMenuManager.get().setShow(ShowManager.get().getShow(Long.parseLong(appDestId)));
        }
        return MainMenuManager.get().initializeMenus();
    }

    /**
     * Shows the page of the intent's "pageDescriptor", or the current position when there is none
     * or no page takes it.
     */
    private void selectPageFromIntent(Intent intent) {
        Parcelable descriptor = intent.getParcelableExtra(PAGE_DESCRIPTOR);
        if (descriptor != null) {
            // A negative page means no menu entry matches the descriptor, so the current position
            // is kept.
            int page = MainMenuManager.get().getPageForDescriptor(descriptor);
            if (page >= 0) {
                mCurrentSelectedPosition = page;
            }
        }
        // Example: with 4 menus, a position of 4 or more falls back to 0.
        if (mCurrentSelectedPosition >= MainMenuManager.get().getNumberMenus()) {
            mCurrentSelectedPosition = 0;
        }
        selectItem(mCurrentSelectedPosition);
    }

    /**
     * Shows the page of a menu position. The share entry has no page and starts its share instead.
     */
    private void selectItem(int position) {
        // The drawer closes on every tap, even when the page does not change.
        mDrawerLayout.closeDrawer(Gravity.START);
        Object userObject = MainMenuManager.get().getUserObjectForPosition(position);
        if (userObject instanceof ShareDescriptor) {
            ShareDescriptor sd = (ShareDescriptor) userObject;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, sd.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, sd.getBody());
            startActivity(Intent.createChooser(send, sd.getTitle()));
            // Sharing leaves the page unchanged, so the check mark goes back to the current
            // position instead of staying on the tapped share row.
            mDrawerList.setItemChecked(mCurrentSelectedPosition, true);
            return;
        }
        Fragment fragment = MainMenuManager.get().getFragmentForPosition(position);
        // Without a fragment for the position nothing changes, not even the stored position.
        if (fragment == null) {
            return;
        }
        mCurrentSelectedPosition = position;
        // Persisted so that a fresh start, which reads this preference in onCreate, reopens the
        // same page.
        Utils.saveIntPreference(position, STATE_SELECTED_POSITION);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        mDrawerList.setItemChecked(position, true);
        setTitle(MainMenuManager.get().getTitleForPosition(position));
        // The background changes only when the entry has an image URL; otherwise the previous
        // image stays.
        String imageUrl = MainMenuManager.get().getMenuImageForPosition(position);
        if (!Utils.empty(imageUrl)) {
            BgImageManager.get().setBgUrl(imageUrl);
        }
    }
}
