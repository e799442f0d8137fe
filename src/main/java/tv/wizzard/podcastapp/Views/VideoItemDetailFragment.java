/*
 * Adds video to the audio detail page. Playback is drawn on a SurfaceView, the play and fullscreen
 * buttons fade out during playback and fade back in when the surface is tapped, and the fullscreen
 * button opens VideoFullscreenActivity with a shared-element transition. The surface, the bound
 * media service and the loaded playback item can become available in any order. For that reason
 * attachDisplay is called from surface creation, resume, service binding and playback start, and
 * it only takes effect once all three are present and the service has that item playing or paused.
 */
package tv.wizzard.podcastapp.Views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FadeAnimator;

/**
 * Video page: the player draws on mSurfaceView, the play and fullscreen buttons fade out while
 * playing, and the fullscreen button hands playback over to VideoFullscreenActivity.
 */
public class VideoItemDetailFragment extends AudioItemDetailFragment implements SurfaceHolder.Callback {

    /**
     * Set when the fullscreen page is being opened, so onStop lets playback continue there.
     */
    protected boolean mFullscreenTransition;
    protected SurfaceView mSurfaceView;
    protected ImageButton mFullscreen;
    protected FadeAnimator mPlayButtonAnimator;
    protected FadeAnimator mFullscreenAnimator;

    /**
     * Holds the live surface between surfaceCreated and surfaceDestroyed, and is null otherwise.
     */
    private SurfaceHolder mSurfaceHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mSurfaceView = (SurfaceView) v.findViewById(R.id.videoSurface);
        // This fragment is the surface callback, so surface creation and destruction drive
        // attaching and detaching the display.
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayButtonAnimator != null)
                    mPlayButtonAnimator.fadeIn();
                if (mFullscreenAnimator != null)
                    mFullscreenAnimator.fadeIn();
            }
        });

        // Buttons the layout lacks get no animator; every use of the animators checks for null.
        if (mPlayButton != null)
            mPlayButtonAnimator = new FadeAnimator(getActivity(), mPlayButton);

        mFullscreen = (ImageButton) v.findViewById(R.id.fullscreenButton);
        if (mFullscreen != null) {
            mFullscreenAnimator = new FadeAnimator(getActivity(), mFullscreen);
            mFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItem == null)
                        return;
                    mFullscreenTransition = true;
                    Intent intent = new Intent(getActivity(), VideoFullscreenActivity.class);
                    intent.putExtra(LIST_ELEMENT_ID, mItem.getItemId());
                    // The surface is passed as the shared element, under its transition name, for
                    // the animation into the new activity.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            mSurfaceView, mSurfaceView.getTransitionName());
                    getActivity().startActivity(intent, options.toBundle());
                }
            });
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        attachDisplay();
    }

    @Override
    public void onStop() {
        // Leaving the page stops the video unless it moves on to the fullscreen page.
        if (!mFullscreenTransition && isPlaying())
            mMediaPlayerService.pause();
        super.onStop();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_item_detail;
    }

    @Override
    protected String getFragmentTitleText() {
        return "Video";
    }

    @Override
    protected void onServiceBound() {
        // A service bound after the surface exists still gets the display.
        attachDisplay();
        super.onServiceBound();
    }

    @Override
    protected void playbackInitiated() {
        attachDisplay();
        super.playbackInitiated();
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();

        // Nothing here fades the buttons back in when playback stops; a tap on the surface does.
        if (isPlaying()) {
            if (mPlayButtonAnimator != null)
                mPlayButtonAnimator.fadeOut();
            if (mFullscreenAnimator != null)
                mFullscreenAnimator.fadeOut();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        attachDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        // Only detaches when the player still draws here, not on a page that took over since.
        if (mMediaPlayerService != null)
            mMediaPlayerService.clearDisplay(holder);
    }

    /**
     * Points the player at this page's surface while it has this page's video loaded.
     */
    private void attachDisplay() {
        if (mSurfaceHolder != null && mMediaPlayerService != null && mPlaybackItem != null
                && mMediaPlayerService.isPlayingOrPaused(mPlaybackItem))
            mMediaPlayerService.setDisplay(mSurfaceHolder);
    }
}
