/*
 * Plays an item's bonus file in the fullscreen video screen inherited from the parent fragment.
 * The item and show fields are checked once the parent's onCreate has run, and if both are set a
 * bonus-type PlaybackItem is built from them. Once the view exists the previous and next buttons
 * are hidden. A periodic handler refreshes the widgets between onStart and onStop. Duration and
 * progress come from the media service while it plays and from the play button otherwise.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;

public class BonusVideoFullscreenFragment extends VideoFullscreenFragment {
    private PeriodicHandler mPeriodicHandler;

    /**
     * Returns null for an id of 0, so callers must check the result; any other id is stored under
     * the list element key as a Serializable.
     */
    public static BonusVideoFullscreenFragment newInstance(long id) {
        BonusVideoFullscreenFragment fragment;

        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", id);
        if (id == 0) {
            fragment = null;
        } else {
            fragment = new BonusVideoFullscreenFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no item or no show, no playback item is built here. The audio flag is true only
        // when the bonus file class equals "audio" exactly.
        if (mItem != null && mShow != null) {
            mPlaybackItem = new PlaybackItem(PlaybackItem.TYPE_BONUS, mItem.getBonusPlaybackUri(), mItem.getItemId(),
                    mItem.getBonusFileClass().equals("audio"), mShow.getTitle(), "Bonus: " + mItem.getTitle(), null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        ImageView mediaPrev = (ImageButton) v.findViewById(R.id.mediaPrev);
        ImageView mediaNext = (ImageButton) v.findViewById(R.id.mediaNext);

        // GONE rather than INVISIBLE, so the hidden buttons also take no space in the layout.
        mediaPrev.setVisibility(View.GONE);
        mediaNext.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new handler is made in each onStart and dropped in onStop, so widget updates run only
        // while the fragment is started; 500 is the interval given to startUpdates.
        mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                BonusVideoFullscreenFragment.this.updateDynamicWidgets();
            }
        });
        mPeriodicHandler.startUpdates(500);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPeriodicHandler != null) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }

    @Override
    protected int getCurrentDuration() {
        int retval = 0;
        // While the user scrubs or playback is paused, the play button's values are used so the
        // dragged position shows instead of the player's. For example, paused after dragging to
        // 30000 of 60000, duration is 60000 and progress is 30000. With no play button the result
        // is 0.
        if (mScrubbing || !isPlaying()) {
            if (mPlayButton != null) {
                retval = mPlayButton.getMaxProgress();
            }
        } else {
            retval = mMediaPlayerService.getDuration();
        }

        return retval;
    }

    @Override
    protected int getCurrentProgress() {
        int retval = 0;
        if (mScrubbing || !isPlaying()) {
            if (mPlayButton != null) {
                retval = mPlayButton.getProgress();
            }
        } else {
            retval = mMediaPlayerService.getProgress();
        }

        return retval;
    }

}
