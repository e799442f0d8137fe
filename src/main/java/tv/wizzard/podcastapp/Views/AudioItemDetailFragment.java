/*
 * The page reads its state from the bound player service while this page's playback item is loaded
 * there, and from the item's saved duration and position otherwise. updateDynamicWidgets pushes
 * that state into the play ring, seek bar and time labels. Seek bar drags set mScrubbing so those
 * refreshes do not pull the thumb away. Skip intervals are cached and reloaded when a SKIP_CHANGED
 * broadcast arrives.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynPlayButton;

/**
 * Player page of an episode: play/pause with a progress ring, seek bar, previous/next, skip back
 * and ahead by the SkipManager intervals and the sleep timer, above the inherited item buttons.
 */
public class AudioItemDetailFragment extends ItemDetailFragment {
    /**
     * Tags the sleep-timer dialog so onActivityResult can tell its result apart.
     */
    private static final int REQUEST_SLEEP_TIME = 1;

    protected LibsynPlayButton mPlayButton;
    protected ImageButton mMediaPrev;
    protected ImageButton mMediaNext;
    protected ImageButton mSkipBack;
    protected ImageButton mSkipAhead;
    /**
     * True only between the start and end of a seek bar touch.
     */
    protected boolean mScrubbing;

    private SeekBar mSeekBar;
    private TextView mElapsedView;
    private TextView mRemainingView;
    /**
     * Copies of the SkipManager values, refreshed by loadSkipSettings.
     */
    private int mBackInterval;
    private int mAheadInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the application context here and unregistered in onDestroy; the two must
        // stay paired, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        LibsynApp.getContext().registerReceiver(mSkipChangedReceiver,
                new IntentFilter("tv.wizzard.podcastapp.SKIP_CHANGED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mSkipChangedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // getLayoutResId picks one of two layouts, so each view lookup here is null-checked.
        View controls = v.findViewById(R.id.audioControls);
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }

        mPlayButton = (LibsynPlayButton) v.findViewById(R.id.playImageButton);
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlayback();
                }
            });
        }

        mSeekBar = (SeekBar) v.findViewById(R.id.itemSeekBar);
        mElapsedView = (TextView) v.findViewById(R.id.itemElapsed);
        mRemainingView = (TextView) v.findViewById(R.id.itemRemaining);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update the labels here; programmatic changes go through
                    // updateDynamicWidgets, which calls showTimes itself.
                    if (fromUser)
                        showTimes(seekBar.getMax(), progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mScrubbing = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mScrubbing = false;
                    // The player is moved only when it holds this item, playing or paused, with
                    // false here; the skip buttons pass a signed interval with true.
                    if (mMediaPlayerService != null && mMediaPlayerService.isPlayingOrPaused(mPlaybackItem)) {
                        mMediaPlayerService.seekTo(seekBar.getProgress(), false);
                    } else if (mItem != null) {
                        // Not loaded in the player: the next play starts from here.
                        mItem.setLastPlayed(seekBar.getProgress());
                        // Saved to the database so the position outlasts this page.
                        ItemManager.get().updateProgressField(mItem.getItemId(), seekBar.getProgress());
                    }
                }
            });
        }

        mMediaPrev = (ImageButton) v.findViewById(R.id.mediaPrev);
        mMediaNext = (ImageButton) v.findViewById(R.id.mediaNext);
        mSkipBack = (ImageButton) v.findViewById(R.id.skipBack);
        mSkipAhead = (ImageButton) v.findViewById(R.id.skipAhead);
        setClick(mMediaPrev, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous, next and both skips do nothing unless this page's item is the one
                // loaded in the player.
                if (isLoaded())
                    mMediaPlayerService.previous();
            }
        });
        setClick(mMediaNext, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoaded())
                    mMediaPlayerService.next();
            }
        });
        setClick(mSkipBack, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negated, so a back interval of 15 seeks by -15.
                if (isLoaded())
                    mMediaPlayerService.seekTo(-mBackInterval, true);
            }
        });
        setClick(mSkipAhead, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoaded())
                    mMediaPlayerService.seekTo(mAheadInterval, true);
            }
        });
        // Called after the skip buttons are found so their images can be set.
        loadSkipSettings();

        setClick(v.findViewById(R.id.sleepButton), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection is passed so the dialog opens on it; 0 when no service is
                // bound.
                int selection = mMediaPlayerService != null ? mMediaPlayerService.getSleepTimerSelection() : 0;
                SleepTimerDialogFragment dialog = SleepTimerDialogFragment.newInstance(selection);
                // With this fragment as target, the chosen time comes back through
                // onActivityResult under REQUEST_SLEEP_TIME.
                dialog.setTargetFragment(AudioItemDetailFragment.this, REQUEST_SLEEP_TIME);
                dialog.show(getFragmentManager(), "SleepTimer");
            }
        });

        // Fills the widgets from the item's saved values before any service is bound.
        updateStaticWidgets();
        updateDynamicWidgets();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the service is unbound when the dialog returns, the choice is dropped.
        if (requestCode == REQUEST_SLEEP_TIME && resultCode == Activity.RESULT_OK && mMediaPlayerService != null) {
            mMediaPlayerService.setSleepTimer(data.getIntExtra(SleepTimerDialogFragment.EXTRA_SLEEP_TIME, 0));
        }
    }

    @Override
    protected int getLayoutResId() {
        // Inside CatalogMainActivity the page uses the catalog layout; any other host gets the
        // single-fragment layout.
        if (getActivity() instanceof CatalogMainActivity)
            return R.layout.fragment_audio_item_detail;
        else
            return R.layout.fragment_audio_item_detail_singlefrag;
    }

    @Override
    protected String getFragmentTitleText() {
        return "Audio";
    }

    @Override
    protected void updateDynamicWidgets() {
        // Each value is read once so the ring, bar and labels all show the same moment.
        boolean playing = isPlaying();
        int duration = getCurrentDuration();
        int progress = getCurrentProgress();

        if (mPlayButton != null) {
            mPlayButton.setPlaying(playing);
            // The play/pause state still updates during a drag; only the progress is held back.
            if (!mScrubbing) {
                mPlayButton.setMaxProgress(duration);
                mPlayButton.setProgress(progress);
            }
        }
        if (mSeekBar != null && !mScrubbing) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(progress);
            // Duration 3600 and progress 600 show "10:00" and "-50:00".
            showTimes(duration, progress);
        }
    }

    /**
     * True while the service plays this page's playback item.
     */
    protected boolean isPlaying() {
        return mMediaPlayerService != null && mPlaybackItem != null && mMediaPlayerService.isPlaying(mPlaybackItem);
    }

    /* Duration in seconds: the player's while this item is loaded, else the item's. */
    protected int getCurrentDuration() {
        // Both sources are in seconds, matching the seek bar's max and progress.
        if (isLoaded())
            return mMediaPlayerService.getDuration();
        return mItem != null ? mItem.getDuration() : 0;
    }

    /* Position in seconds: the player's while this item is loaded, else the saved one. */
    protected int getCurrentProgress() {
        if (isLoaded())
            return mMediaPlayerService.getProgress();
        return mItem != null ? mItem.getLastPlayed() : 0;
    }

    /**
     * Turned to landscape while this audio episode plays, car mode takes over; CarModeActivity
     * leaves again when turned back, unless locked.
     */
    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The exact-class check keeps subclasses from opening car mode.
        if (getClass() == AudioItemDetailFragment.class && isPlaying()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            startActivity(new Intent(getActivity(), CarModeActivity.class).putExtra(LIST_ELEMENT_ID, mItem.getItemId()));
    }

    /**
     * Called after this page asked the service to play its playback item.
     */
    protected void playbackInitiated() {
        // Subclasses can extend this to react when playback starts from this page.
        updateDynamicWidgets();
    }

    private boolean isLoaded() {
        return mMediaPlayerService != null && mPlaybackItem != null && mMediaPlayerService.isPlayingOrPaused(mPlaybackItem);
    }

    private void togglePlayback() {
        // Without a bound service or a playback item the button does nothing.
        if (mMediaPlayerService == null || mPlaybackItem == null) {
            return;
        }
        // Playing pauses; anything else, paused or not loaded, asks the service to play this item.
        if (isPlaying()) {
            mMediaPlayerService.pause();
            updateDynamicWidgets();
            return;
        }
        // An item without a uri, or with an empty one, is never sent to the player.
        if (mPlaybackItem.getUri() == null || Utils.empty(mPlaybackItem.getUri().toString())) {
            return;
        }
        mMediaPlayerService.play(mPlaybackItem);
        playbackInitiated();
    }

    private void showTimes(int duration, int progress) {
        // Clamped so the label never goes below zero, e.g. when duration is unknown (0) while
        // progress is 30.
        int remaining = Math.max(duration - progress, 0);
        if (mElapsedView != null)
            mElapsedView.setText(DateUtils.formatElapsedTime(progress));
        if (mRemainingView != null)
            mRemainingView.setText("-" + DateUtils.formatElapsedTime(remaining));
    }

    private void loadSkipSettings() {
        mBackInterval = SkipManager.get().getBackInterval();
        mAheadInterval = SkipManager.get().getAheadInterval();
        if (mSkipBack != null)
            mSkipBack.setImageResource(SkipManager.get().getBackImageResource());
        if (mSkipAhead != null)
            mSkipAhead.setImageResource(SkipManager.get().getAheadImageResource());
    }

    /**
     * Null-tolerant because either layout may lack some of the buttons.
     */
    private static void setClick(View view, View.OnClickListener listener) {
        if (view != null)
            view.setOnClickListener(listener);
    }

    private BroadcastReceiver mSkipChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets an open page pick up new skip intervals and images without being recreated.
            loadSkipSettings();
        }
    };
}
