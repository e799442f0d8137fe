/*
 * Shows a video fullscreen with an overlay, revealed by a tap, that holds a restore button,
 * elapsed and remaining times, and a seek bar. A tap on the video fades the overlay in and records
 * the time. Each dynamic-widget refresh fades it out again once playback is running and five
 * seconds have passed, and it rewrites the times and seek bar from the current duration and
 * progress. A broadcast receiver, registered in onCreate and removed in onDestroy, closes the
 * hosting activity when a playthrough notice names another item.
 */
package tv.wizzard.podcastapp.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FadeAnimator;

public class VideoFullscreenFragment extends VideoItemDetailFragment {

    private TextView mElapsed;
    private TextView mRemaining;
    private ImageButton mRestoreButton;
    private LinearLayout mVideoOverlay;
    private FadeAnimator mOverlayAnimator;
    /**
     * Time of the last tap on the video, or of view creation. The overlay's five-second idle timer
     * counts from it.
     */
    private long mTouchTime;
    private SeekBar mSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFullscreenTransition = true;

        IntentFilter intentFilter = new IntentFilter("tv.wizzard.podcastapp.PLAYTHROUGH");
        // The receiver is registered on the application context with a permission, so only senders
        // that hold that permission reach it. onDestroy must unregister it, or the receiver
        // outlives the fragment.
        LibsynApp.getContext().registerReceiver(mOnActionPlaythroughNotification,
                intentFilter,
                "com.livehappy.android.happy.PRIVATE",
                null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LibsynApp.getContext().unregisterReceiver(mOnActionPlaythroughNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  super.onCreateView(inflater, container, savedInstanceState);

        mVideoOverlay = (LinearLayout) v.findViewById(R.id.video_overlay);
        mOverlayAnimator = new FadeAnimator(getActivity(), mVideoOverlay);

        // Disable the play button animator

        mPlayButtonAnimator = null;

        // With the play button animator cleared, the button stays shown inside the overlay and
        // fades with it. The overlay itself starts hidden.
        mPlayButton.disableProgressDrawing();
        mPlayButton.setVisibility(View.VISIBLE);
        mOverlayAnimator.fadeOut();

        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlayAnimator.fadeIn();
                mTouchTime = System.currentTimeMillis();
            }
        });

        mRestoreButton = (ImageButton) v.findViewById(R.id.restoreButton);

        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAfterTransition plays the shared-element return on Lollipop and later;
                // older versions just finish.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getActivity().finishAfterTransition();
                else
                    getActivity().finish();
            }
        });

        // Elapsed,  Remaining, SeekBar

        mElapsed = (TextView) v.findViewById(R.id.fullscreenElapsed);
        mRemaining = (TextView) v.findViewById(R.id.fullscreenRemaining);

        mSeekBar = (SeekBar) v.findViewById(R.id.fullscreenSeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors every seek bar change into the play button, then refreshes the times.
                // This also fires when updateDynamicWidgets moves the bar to a new value.
                mPlayButton.setProgress(progress);
                updateDynamicWidgets();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mScrubbing = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mScrubbing = false;
                // On release, it seeks to the bar's final position only if the service is playing
                // or paused on this fragment's playback item.
                if(mMediaPlayerService != null && mMediaPlayerService.isPlayingOrPaused(mPlaybackItem))
                    mMediaPlayerService.seekTo(mSeekBar.getProgress(), false);
            }
        });

        mTouchTime = System.currentTimeMillis();

        return v;
    }

    //
    // newInstance()
    //

    static public VideoFullscreenFragment newInstance(long id) {

        // Package up arguments into the bundle

        Bundle args = new Bundle();
        // The arguments are built first but discarded for id 0, which returns null, so callers
        // must handle having no fragment.
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", id);

        // An id of 0 means there is no item to show.

        if(id == 0)
            return null;

        // Add arguments and return

        VideoFullscreenFragment fragment = new VideoFullscreenFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();

        // Fade out the unnecessary controls

        if(isPlaying() && (System.currentTimeMillis() - mTouchTime) > 5000)
            mOverlayAnimator.fadeOut();

        // Set the time displays

        int duration = getCurrentDuration();
        int progress = getCurrentProgress();
        // Clamped so a progress past the duration shows zero remaining: duration 300 and progress
        // 305 give 0, not -5. formatElapsedTime reads the values as seconds, so 180 shows "03:00".
        int remaining = duration - progress;
        if (remaining < 0) remaining = 0;

        if(mElapsed != null)
            mElapsed.setText(DateUtils.formatElapsedTime(progress));

        if(mRemaining != null)
            mRemaining.setText(DateUtils.formatElapsedTime(remaining));

        if(mSeekBar != null) {
            // The max is set before the progress so the new position is not clipped to an older,
            // smaller max.
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(progress);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_fullscreen_video;
    }

    private BroadcastReceiver mOnActionPlaythroughNotification = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which differs from any nonzero item id and so also
            // closes the screen.
            long itemId = intent.getLongExtra("playthroughItemId", 0);

            // Close fullscreen when playback moves on to a different item

            if(mItem.getItemId() != itemId) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getActivity().finishAfterTransition();
                else
                    getActivity().finish();
            }
        }
    };
}
