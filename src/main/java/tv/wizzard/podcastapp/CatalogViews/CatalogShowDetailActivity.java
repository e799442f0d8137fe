/*
 * Shows one catalog show, picked by the dest id in the starting intent, with a header on top and
 * that show's episode list below. updateHeader refills the header from ShowManager on every
 * resume, whenever a DB_SHOW_UPDATED broadcast carries the same dest id, and after each
 * subscription change. Subscription state comes from the show's install position. The Share and
 * Extras buttons open their own activities with the same dest id.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.ItemListMainFragment;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.MainViews.ShowExtrasActivity;
import tv.wizzard.podcastapp.MainViews.ShowShareActivity;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

/**
 * One catalog show: its image, title and description, a subscribe / unsubscribe button, Share and
 * Extras buttons when the show has them, and its episode list below. The show is reloaded whenever
 * DB_SHOW_UPDATED names it.
 */
public class CatalogShowDetailActivity extends SingleFragmentActivity {
    public static final String EXTRA_SHOW_DESTID = "tv.wizzard.podcastapp.show_destid";

    private long mDestId;
    /**
     * Null until updateHeader finds the show; toggleSubscription returns early while it is null.
     */
    private Show mShow;

    private BroadcastReceiver mShowUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other shows are ignored; a broadcast without the extra reads as 0.
            if (intent.getLongExtra("destId", 0) == mDestId)
                updateHeader();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because createFragment reads it to build this show's episode
        // descriptor.
        mDestId = getIntent().getLongExtra(EXTRA_SHOW_DESTID, 0);
        super.onCreate(savedInstanceState);

        findViewById(R.id.showDetailSubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubscription();
            }
        });
        findViewById(R.id.showDetailShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CatalogShowDetailActivity.this, ShowShareActivity.class).putExtra(ShowShareActivity.EXTRA_DESTID, mDestId));
            }
        });
        findViewById(R.id.showDetailExtras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CatalogShowDetailActivity.this, ShowExtrasActivity.class).putExtra(ShowExtrasActivity.EXTRA_DESTID, mDestId));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause. updateHeader runs right away,
        // so changes made while the screen was paused are shown.
        registerReceiver(mShowUpdatedReceiver, new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED"));
        updateHeader();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mShowUpdatedReceiver);
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_catalog_show_detail;
    }

    @Override
    protected Fragment createFragment() {
        Fragment f = MainFragment.newInstance(ItemListMainFragment.class, 0);
        Bundle args = f.getArguments();
        if (args == null)
            args = new Bundle();
        // The list is limited to this show's episodes by pairing the episodes type with mDestId.
        args.putParcelable(MainMenuManager.FRAGMENT_USER_OBJECT, new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, mDestId));
        f.setArguments(args);
        return f;
    }

    private boolean isSubscribed() {
        // A positive install position counts as subscribed; zero or a negative value counts as not
        // subscribed.
        return mShow.getInstallPosition() > 0;
    }

    private void updateHeader() {
        mShow = ShowManager.get().getShow(mDestId);
        // A show not yet in the database leaves the header exactly as it was.
        if (mShow == null)
            return;
        setTitle(mShow.getTitle());
        ((TextView) findViewById(R.id.showDetailTitle)).setText(mShow.getTitle());
        ((TextView) findViewById(R.id.showDetailDescription)).setText(mShow.getDescription());
        ((LibsynImageView) findViewById(R.id.showDetailImage)).imageLoadUrl(LibsynApp.getContext(),
                mShow.getUrl(), 0, 0, R.drawable.ic_launcher, R.drawable.ic_launcher);
        ((Button) findViewById(R.id.showDetailSubscribe)).setText(isSubscribed() ? "Unsubscribe" : "Subscribe");
        // As in the main menu: a private build never offers sharing.
        boolean share = mShow.hasShare() && !getString(R.string.is_private).equals("1");
        findViewById(R.id.showDetailShare).setVisibility(share ? View.VISIBLE : View.GONE);
        findViewById(R.id.showDetailExtras).setVisibility(mShow.hasExtras() ? View.VISIBLE : View.GONE);
    }

    /**
     * Subscribing installs the show at once. Unsubscribing asks first, because it also unstars
     * the show's episodes.
     */
    private void toggleSubscription() {
        if (mShow == null)
            return;
        if (!isSubscribed()) {
            // Subscribing needs no confirmation; refreshing the header right after flips the
            // button to "Unsubscribe".
            mShow.installShow(this);
            updateHeader();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Remove from My Shows")
                .setMessage("Removing \"" + mShow.getTitle() + "\" from My Shows also unfavorites its episodes\n\nDo you still want to continue?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Favorites are removed before the show is uninstalled, and the header is
                        // refreshed last so the button returns to "Subscribe".
                        FavoritesManager.get().removeAllFavorited(mDestId);
                        mShow.uninstallShow(CatalogShowDetailActivity.this);
                        updateHeader();
                    }
                })
                .setNegativeButton("NO", null)
                .show();
    }
}
