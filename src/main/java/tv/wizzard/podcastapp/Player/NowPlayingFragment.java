/*
 * Shows the playing episode in a sliding panel and takes everything from MediaPlayerService
 * through a binding made in onStart and dropped in onStop. A 500 ms PeriodicHandler calls
 * updateWidgets, which tells the host listener when no item is loaded, shows the panel again when
 * one appears, and refreshes titles, image, play state and positions. The buttons call the service
 * directly; the seek bar is left alone while the user drags it and seeks only on release. The
 * service reports seconds, so the seek bar's range is the episode's duration in seconds.
 */
package tv.wizzard.podcastapp.Player;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FragmentUtils;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynPlayButton;

/**
 * The sliding Now Playing panel: a bar with the playing episode and play/pause when collapsed,
 * plus seek, skip and previous/next controls when expanded. Tells its host when nothing plays.
 */
public class NowPlayingFragment extends Fragment {

    /**
     * Told, through the parent found by FragmentUtils.getParent, when the service no longer has an
     * item loaded.
     */
    public interface OnNowPlayingCancelledListener {
        void onNowPlayingCancelled();
    }

    // Height of the collapsed bar, as in fragment_now_playing.
    private static final int BAR_HEIGHT_DP = 64;

    /**
     * Null while unbound; every handler checks it before use.
     */
    private MediaPlayerService mMediaPlayerService;
    private PeriodicHandler mPeriodicHandler;
    /**
     * The item whose titles and image are on screen, so they reload only when the item changes and
     * not on every tick.
     */
    private PlaybackItem mShownItem;
    // Whether the panel is shown; null until the first update decides.
    private Boolean mShowing;
    /**
     * True while the user drags the seek bar, so the periodic refresh does not move the thumb
     * under the finger.
     */
    private boolean mScrubbing;

    private LibsynImageView mImageView;
    private TextView mTitle;
    private TextView mShowTitle;
    private LibsynPlayButton mPlayButton;
    private View mControls;
    private SeekBar mSeekBar;
    private ImageButton mBack;
    private ImageButton mAhead;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Refreshed at once so the panel does not wait for the next tick.
            mMediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
            updateWidgets();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMediaPlayerService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_now_playing, container, false);

        mImageView = (LibsynImageView) v.findViewById(R.id.nowPlayingImage);
        mTitle = (TextView) v.findViewById(R.id.nowPlayingTitle);
        mShowTitle = (TextView) v.findViewById(R.id.nowPlayingShowTitle);
        mControls = v.findViewById(R.id.nowPlayingControls);
        mBack = (ImageButton) v.findViewById(R.id.nowPlayingBack);
        mAhead = (ImageButton) v.findViewById(R.id.nowPlayingAhead);

        mPlayButton = (LibsynPlayButton) v.findViewById(R.id.nowPlayingPlayButton);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayerService == null)
                    return;
                if (mMediaPlayerService.isPlaying())
                    mMediaPlayerService.pause();
                else
                    mMediaPlayerService.play(mMediaPlayerService.getPlaybackItem());
                // Refreshed right away so the button flips without waiting up to 500 ms.
                updateWidgets();
            }
        });

        v.findViewById(R.id.nowPlayingPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayerService != null)
                    mMediaPlayerService.previous();
            }
        });
        v.findViewById(R.id.nowPlayingNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayerService != null)
                    mMediaPlayerService.next();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back interval is negated and applied relative to the current position; the
                // service clamps the result at 0.
                if (mMediaPlayerService != null)
                    mMediaPlayerService.seekTo(-SkipManager.get().getBackInterval(), true);
            }
        });
        mAhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayerService != null)
                    mMediaPlayerService.seekTo(SkipManager.get().getAheadInterval(), true);
            }
        });

        mSeekBar = (SeekBar) v.findViewById(R.id.nowPlayingSeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mScrubbing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mScrubbing = false;
                // The bar's range is the duration in seconds, so its progress is an absolute
                // position in seconds.
                if (mMediaPlayerService != null)
                    mMediaPlayerService.seekTo(seekBar.getProgress(), false);
            }
        });

        // Starts with the extra controls hidden, matching a collapsed panel.
        collapsed();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The skip settings may have changed while this screen was away.
        mBack.setImageResource(SkipManager.get().getBackImageResource());
        mAhead.setImageResource(SkipManager.get().getAheadImageResource());

        // BIND_AUTO_CREATE creates the service if needed; binding alone starts no playback.
        getActivity().bindService(new Intent(getActivity(), MediaPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);

        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                if (mMediaPlayerService != null)
                    updateWidgets();
            }
        });
        // Ticks every 500 ms, and refreshes only while bound.
        mPeriodicHandler.startUpdates(500);
    }

    @Override
    public void onStop() {
        super.onStop();

        mPeriodicHandler.stopUpdates();
        mPeriodicHandler = null;
        getActivity().unbindService(mConnection);
        // unbindService does not call onServiceDisconnected, so the reference is dropped here.
        mMediaPlayerService = null;
    }

    public void expanded() {
        mControls.setVisibility(View.VISIBLE);
    }

    public void collapsed() {
        mControls.setVisibility(View.GONE);
    }

    private void updateWidgets() {
        PlaybackItem item = mMediaPlayerService != null ? mMediaPlayerService.getPlaybackItem() : null;

        if (item == null) {
            // A null mShowing on the first update tells the host even if the panel was never
            // shown; after that the host is told once per cancel.
            if (mShowing == null || mShowing) {
                mShowing = false;
                // Forgetting the item makes the texts and image load again if it comes back.
                mShownItem = null;
                OnNowPlayingCancelledListener listener = FragmentUtils.getParent(this, OnNowPlayingCancelledListener.class);
                if (listener != null)
                    listener.onNowPlayingCancelled();
            }
            return;
        }

        if (mShowing == null || !mShowing) {
            // Nothing else brings the panel back after a cancel, so the bar shows itself.
            mShowing = true;
            ((View) getView().getParent()).setVisibility(View.VISIBLE);
            // Example: 64 dp at density 2.0 gives a 128 px panel height; a layout without the
            // sliding view skips this.
            SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
            if (slidingLayout != null)
                slidingLayout.setPanelHeight((int) (BAR_HEIGHT_DP * getResources().getDisplayMetrics().density));
        }

        if (!item.equals(mShownItem)) {
            mShownItem = item;
            mTitle.setText(item.getItemTitle());
            mShowTitle.setText(item.getShowTitle());
            mImageView.imageLoadUrl(getActivity(), item.getImageUrl(), 0, 0,
                    R.drawable.ic_launcher, R.drawable.ic_launcher);
        }

        // Both read 0 until the player is prepared, which resets the button's progress and the
        // seek bar.
        int duration = mMediaPlayerService.getDuration();
        int progress = mMediaPlayerService.getProgress();
        mPlayButton.setPlaying(mMediaPlayerService.isPlaying());
        mPlayButton.setMaxProgress(duration);
        mPlayButton.setProgress(progress);
        // While scrubbing, the play button still follows the player but the seek bar keeps the
        // dragged value.
        if (!mScrubbing) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(progress);
        }
    }
}
