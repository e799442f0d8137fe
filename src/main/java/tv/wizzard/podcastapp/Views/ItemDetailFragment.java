/*
 * Each detail page works from the item id in its arguments. onCreate loads the item and its show,
 * builds the PlaybackItem and starts listening for item-updated broadcasts. onCreateView wires the
 * buttons and fills the static widgets. onStart and onStop bind and unbind the player service, and
 * onResume and onPause run a 500 ms timer that calls updateDynamicWidgets. Subclasses supply the
 * layout and override the update hooks; the static widgets are refilled after a star toggle or a
 * matching broadcast.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.ExtraWallpaper;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynSmallDownloadButton;

/**
 * Base of the episode detail pages. Loads the item and its show from the arguments, binds the
 * player service, wires the star, download, comment, notes and Save to Gallery buttons, and
 * refreshes the dynamic widgets twice a second while resumed.
 */
public abstract class ItemDetailFragment extends LibsynFragment {
    /**
     * Intent and argument keys shared with ItemDetailActivity and ItemPagerActivity; a missing
     * element id reads as 0, which means no item.
     */
    public static final String LIST_ELEMENT_ID = "tv.wizzard.podcastapp.list_element_id";
    public static final String LIST_SHOW_ID = "tv.wizzard.podcastapp.list_show_id";
    public static final String LIST_DESCRIPTOR = "tv.wizzard.podcastapp.list_descriptor";

    /**
     * Null when the argument id is 0 or the item is not found, so the widget code checks it before
     * use.
     */
    protected Item mItem;
    protected Show mShow;
    protected TextView mTitle;
    protected LibsynImageView mImageView;
    protected MediaPlayerService mMediaPlayerService;
    /**
     * Built in onCreate only for an unlocked item that has a URL or a downloaded file; null
     * otherwise.
     */
    protected PlaybackItem mPlaybackItem;
    protected ListDescriptor mListDescriptor;

    private TextView mFragmentTitle;
    private View mStarButton;
    private LibsynSmallDownloadButton mDownloadButton;
    /**
     * Exists only between onResume and onPause.
     */
    private PeriodicHandler mPeriodicHandler;

    /**
     * Detail fragment for the item's file class: audio, video, pdf, anything else is text.
     */
    public static ItemDetailFragment newInstanceForItem(Item item, ListDescriptor listDescriptor) {
        ItemDetailFragment fragment;
        // Example: fileClass "video" gives VideoItemDetailFragment; null or any unlisted value
        // gives TextItemDetailFragment, since equals on the literal accepts null.
        String fileClass = item.getFileClass();
        if ("audio".equals(fileClass))
            fragment = new AudioItemDetailFragment();
        else if ("video".equals(fileClass))
            fragment = new VideoItemDetailFragment();
        else if ("pdf".equals(fileClass))
            fragment = new PdfItemDetailFragment();
        else
            fragment = new TextItemDetailFragment();

        Bundle args = new Bundle();
        // Stored as a boxed long and read back with getLong in onCreate; the descriptor is
        // optional and reads as null there when not put.
        args.putSerializable(LIST_ELEMENT_ID, item.getItemId());
        if (listDescriptor != null)
            args.putParcelable(LIST_DESCRIPTOR, listDescriptor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        long id = args.getLong(LIST_ELEMENT_ID);
        mListDescriptor = args.getParcelable(LIST_DESCRIPTOR);
        // getLong returns 0 for a missing key, so 0 skips the item lookup.
        if (id != 0) {
            mItem = ItemManager.get().getItem(id);
        }
        if (mItem != null) {
            mShow = ShowManager.get().getShow(mItem.getDestId());
        } else if (args.getLong(LIST_SHOW_ID) != 0) {
            mShow = ShowManager.get().getShow(args.getLong(LIST_SHOW_ID));
        }

        // The episode's own media, if it has any and is not locked (an episode without it never
        // reaches the player); subclasses playing a bonus replace it after this call.
        if (mItem != null && mShow != null && !mItem.locked()
                && (!Utils.empty(mItem.getUrl()) || !Utils.empty(mItem.getDownloaded()))) {
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_ITEM, mItem.getPlaybackUri(), mItem.getItemId(),
                    "audio".equals(mItem.getFileClass()), mShow.getTitle(), mItem.getTitle(),
                    mItem.getThumb(), mListDescriptor);
        }

        // Registered on the application context once per fragment instance and paired with the
        // unregister in onDestroy; the receiver outlives the view, hence the getView check in
        // onReceive.
        LibsynApp.getContext().registerReceiver(mItemUpdatedReceiver,
                new IntentFilter("tv.wizzard.podcastapp.DB_ITEM_UPDATED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mItemUpdatedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);

        mTitle = (TextView) v.findViewById(R.id.itemTitle);
        mImageView = (LibsynImageView) v.findViewById(R.id.itemImage);
        mFragmentTitle = (TextView) v.findViewById(R.id.fragmentTitle);
        if (mFragmentTitle != null) {
            String text = getFragmentTitleText();
            mFragmentTitle.setText(text);
            // A null title hides the view instead of leaving it empty.
            mFragmentTitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }

        mStarButton = v.findViewById(R.id.starButton);
        if (mStarButton != null) {
            mStarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleStar();
                }
            });
        }

        View commentButton = v.findViewById(R.id.commentButton);
        if (commentButton != null) {
            // Hidden when there is no comment URL, so the click handler below can read mItem and
            // its URL without checks.
            if (mItem == null || Utils.empty(mItem.getCommentUrl())) {
                commentButton.setVisibility(View.GONE);
            } else {
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The comment page opens in WebViewActivity with the URL as intent data
                        // and the episode title as an extra.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.setData(Uri.parse(mItem.getCommentUrl()));
                        intent.putExtra(CommentFragment.COMMENT_TITLE, mItem.getTitle());
                        startActivity(intent);
                    }
                });
            }
        }

        // Notes need only body text; the bonus video, bonus PDF and gallery buttons also need an
        // unlocked item.
        setPageButton(v.findViewById(R.id.notesButton), mItem != null && !Utils.empty(mItem.getBodyDirty()),
                ItemDetailActivity.SHOW_NOTES);
        boolean open = mItem != null && !mItem.locked();
        setPageButton(v.findViewById(R.id.bonusButton), open && !Utils.empty(mItem.getBonus()),
                ItemDetailActivity.SHOW_BONUS);
        setPageButton(v.findViewById(R.id.bonusPdfButton), open && !Utils.empty(mItem.getPdf()),
                ItemDetailActivity.SHOW_BONUS_PDF);
        View galleryButton = v.findViewById(R.id.saveGalleryButton);
        if (galleryButton != null) {
            // Shown only for an unlocked item with a wallpaper value; the saved title falls back
            // to the episode title when the wallpaper title is empty.
            galleryButton.setVisibility(open && !Utils.empty(mItem.getWallpaper()) ? View.VISIBLE : View.GONE);
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the file downloaded beside the episode, else the URL
                    ExtraWallpaper.saveToGallery(getActivity(), mItem.getBonusWallpaperUri().toString(),
                            Utils.empty(mItem.getBonusWallpaperTitle()) ? mItem.getTitle() : mItem.getBonusWallpaperTitle(),
                            mItem.getTitle());
                }
            });
        }

        mDownloadButton = (LibsynSmallDownloadButton) v.findViewById(R.id.downloadButton);
        // With no item the button is hidden and the field dropped, so updateStaticWidgets skips
        // it.
        if (mDownloadButton != null && mItem == null) {
            mDownloadButton.setVisibility(View.GONE);
            mDownloadButton = null;
        }

        if (mItem != null) {
            updateStaticWidgets();
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed; the binding lasts from onStart to
        // onStop, and the service field is set only in the connection callback.
        getActivity().bindService(new Intent(getActivity(), MediaPlayerService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(mConnection);
        // Cleared here because onServiceDisconnected is not called on a deliberate unbind, so the
        // field would otherwise keep pointing at the service.
        mMediaPlayerService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler per resume; 500 ms gives two updateDynamicWidgets calls a second, and
        // onPause stops and drops it so nothing runs while the page is not in the foreground.
        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                updateDynamicWidgets();
            }
        });
        mPeriodicHandler.startUpdates(500);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPeriodicHandler.stopUpdates();
        mPeriodicHandler = null;
    }

    /* Returns a resource id determining the layout of the fragment */
    protected abstract int getLayoutResId();

    /**
     * Fills the views that depend only on the item: title, image, star and download state.
     */
    protected void updateStaticWidgets() {
        // Runs from onCreateView, after a star toggle and on item-updated broadcasts; each view is
        // checked because a subclass layout need not hold it.
        if (mItem == null) {
            return;
        }
        if (mTitle != null) {
            mTitle.setText(mItem.getTitle());
        }
        if (mImageView != null) {
            // Episode thumbnail first, else the show's URL, else null; the launcher icon serves as
            // both the placeholder and the error image.
            String url = !Utils.empty(mItem.getThumb()) ? mItem.getThumb() : (mShow != null ? mShow.getUrl() : null);
            mImageView.imageLoadUrl(getActivity(), url, 0, 0, R.drawable.ic_launcher, R.drawable.ic_launcher);
        }
        if (mStarButton != null) {
            mStarButton.setSelected(mItem.isStar());
        }
        if (mDownloadButton != null) {
            mDownloadButton.setItem(mItem);
        }
    }

    /**
     * Updates the widgets that follow playback; called periodically while resumed.
     */
    protected void updateDynamicWidgets() {
    }

    /* Defines the dissapearing inline title at the top of the scroll area; null shows none. */
    protected String getFragmentTitleText() {
        return null;
    }

    /**
     * Called once the player service is bound.
     */
    protected void onServiceBound() {
        // Runs as soon as the service is bound, so the playback widgets don't wait up to 500 ms
        // for the next timer tick.
        updateDynamicWidgets();
    }

    /**
     * Stars or unstars the item, asking first where FavoritesManager wants the user to confirm.
     */
    protected void toggleStar() {
        if (mItem == null) {
            return;
        }
        // The target state is fixed at tap time, so the listener applies that state even if it
        // runs later after a confirmation.
        final boolean star = !mItem.isStar();
        FavoritesManager.yesToggleListener yes = new FavoritesManager.yesToggleListener() {
            @Override
            public void askToggleYes() {
                FavoritesManager.get().toggleFavorites(star, mItem);
                updateStaticWidgets();
            }
        };
        // A true result means no confirmation is needed and the toggle runs now; otherwise the
        // toggle is left to the listener handed to askToggle.
        if (FavoritesManager.get().askToggle(getActivity(), mItem.isStar(), mItem, yes)) {
            yes.askToggleYes();
        }
    }

    /**
     * Shows the button only when there is a page to open: this item's page of that kind
     * (notes, bonus video, bonus PDF) in ItemDetailActivity.
     */
    private void setPageButton(View button, boolean shown, final String page) {
        if (button == null)
            return;
        // The listener reads mItem when tapped, so callers pass shown as false whenever mItem is
        // null.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                // ItemDetailActivity reloads the item from this id and picks the page from the
                // boolean extra named by page.
                intent.putExtra(LIST_ELEMENT_ID, mItem.getItemId());
                intent.putExtra(page, true);
                startActivity(intent);
            }
        });
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service running in this process and returning its
            // LocalBinder.
            mMediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMediaPlayerService = null;
        }
    };

    private BroadcastReceiver mItemUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0; only a broadcast for this page's item goes on to a
            // reload.
            long itemId = intent.getLongExtra("itemId", 0);
            if (mItem != null && mItem.getItemId() == itemId) {
                // Reloaded from the database rather than patched; if the item is gone, mItem
                // becomes null and the widgets keep their last content.
                mItem = ItemManager.get().getItem(itemId);
                // getView is null before onCreateView and after the view is destroyed, while the
                // receiver stays registered until onDestroy.
                if (mItem != null && getView() != null) {
                    updateStaticWidgets();
                }
            }
        }
    };
}
