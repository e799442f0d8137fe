/*
 * Plays a bonus video inline. onCreate builds a bonus PlaybackItem from the episode, or from the
 * show when there is no episode. onCreateView shows a bonus title and a fullscreen button only
 * when an episode exists. While the fragment is started, a periodic handler keeps refreshing the
 * dynamic widgets. The duration and progress overrides read the play button instead of the player
 * service while scrubbing or not playing. Tapping fullscreen opens BonusVideoFullscreenActivity
 * with the episode id.
 */
package tv.wizzard.podcastapp.Views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;

public class VideoBonusFragment extends VideoItemDetailFragment {

    private PeriodicHandler mPeriodicHandler;

    @Override
    public void onStart() {
        super.onStart();

        // A new handler is made on each start, and onStop stops and drops it, so each start/stop
        // pair owns one handler.
        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                updateDynamicWidgets();
            }
        });

        // Updates are requested with an interval of 500, and they drive updateDynamicWidgets until
        // onStop.
        mPeriodicHandler.startUpdates(500);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check keeps onStop harmless when no handler exists, such as on a second stop.
        if(mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    //
    // newInstance()
    //

    static public VideoBonusFragment newInstance(long showId) {

        // Package up arguments into the bundle

        Bundle args = new Bundle();
        // The element id 0 is cast so the boxed value is a Long like showId rather than an
        // Integer.
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", (long) 0);
        args.putSerializable("tv.wizzard.podcastapp.list_show_id", showId);

        // Add arguments and return

        VideoBonusFragment fragment = new VideoBonusFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we have an item, use its bonus playback URI

        if(mItem != null && mShow != null) {

            // Episode case: the item's own bonus URI and id are used, with the title "Bonus: "
            // plus the episode title, for example "Bonus: Pilot".
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS,
                    mItem.getBonusPlaybackUri(),
                    mItem.getItemId(),
                    false,
                    mShow.getTitle(),
                    "Bonus: " + mItem.getTitle(),
                    null,
                    null);

        // Otherwise, just use the show's bonus URL

        } else if(mShow != null) {
            // Show-only case: the show's bonus URL is used, with item id 0 and a fixed "Show
            // Bonus" title. With no show, mPlaybackItem is left as it was.
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS,
                    Uri.parse(mShow.getBonusUrl()),
                    0,
                    false,
                    mShow.getTitle(),
                    "Show Bonus",
                    null,
                    null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  super.onCreateView(inflater, container, savedInstanceState);

        // Setup the title

        TextView itemBonusTitleView = (TextView) v.findViewById(R.id.itemBonusTitle);

        // Black background behind the video surface

        mSurfaceView.setBackgroundColor(getResources().getColor(android.R.color.black));

        // Get rid of the fullscreen button if this is a show video, or setup the title if its a bonus.

        if(mItem == null) {
            // With no episode, the fullscreen control is hidden and unhooked. Nulling mFullscreen
            // makes the block below skip adding a listener.
            mFullscreen.setVisibility(View.GONE);
            mFullscreen.setOnClickListener(null);
            mFullscreenAnimator = null;
            mFullscreen = null;
        } else if(mItem.getBonusTitle().length() > 0)
            itemBonusTitleView.setText("Bonus Video: " + mItem.getBonusTitle());

        // Going fullscreen

        if(mFullscreen != null) {

            // Setup the listener

            mFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mark that we're transitioning to fullscreen

                    mFullscreenTransition = true;
                    // The transition flag is set before the activity starts, and the intent
                    // carries only the episode id.
                    Intent intent = new Intent(getActivity(), BonusVideoFullscreenActivity.class);

                    // Pass the item id

                    intent.putExtra("tv.wizzard.podcastapp.list_element_id", mItem.getItemId());

                    // Do it...

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, the surface view is shared with the new activity
                        // through its transition name, so the video appears to grow into
                        // fullscreen.
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation(getActivity(), mSurfaceView, mSurfaceView.getTransitionName());
                        getActivity().startActivity(intent, options.toBundle());
                    } else
                        startActivity(intent);
                }
            });
        }

        return v;
    }

    @Override
    protected int getCurrentDuration() {
        // While scrubbing or not playing, the play button's max stands in for the duration so the
        // displays follow the button. It falls back to 0 when there is no button.
        if(mScrubbing || !isPlaying())
            return mPlayButton != null ? mPlayButton.getMaxProgress() : 0;
        else
            return mMediaPlayerService.getDuration();
    }

    @Override
    protected int getCurrentProgress() {
        // Same rule as the duration: the play button's position is used while dragging or idle,
        // and the service's position while playing.
        if(mScrubbing || !isPlaying())
            return mPlayButton != null ? mPlayButton.getProgress() : 0;
        else
            return mMediaPlayerService.getProgress();
    }

    @Override
    protected void playbackInitiated() {
        // This drops the black background set in onCreateView so the video frames can be seen.
        // setBackground exists only from Jelly Bean, so older versions use the deprecated call.
        super.playbackInitiated();

        // Get rid of the background

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            //noinspection deprecation
            mSurfaceView.setBackgroundDrawable(null);
        else
            mSurfaceView.setBackground(null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_bonus;
    }
}
