package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Player.NowPlayingFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

//
// An abstract activity that hosts a single content fragment, plus an optional sliding Now Playing panel.
//

public abstract class SingleFragmentActivity extends LibsynActionBarActivity implements NowPlayingFragment.OnNowPlayingCancelledListener {

    /**
     * Intent extra key under which callers pass an element id to activities built on this class;
     * the key is declared here so they all share it.
     */
    public static final String SINGLE_FRAGMENT_ELEM_ID = "tv.wizzard.podcastapp.elem_id";

    //
    // The sliding Now Playing Window
    //

    private SlidingUpPanelLayout mSlidingLayout;

    @Override
    public void onNowPlayingCancelled() {
        // A zero panel height hides the collapsed strip, and collapsing at the same time makes
        // sure an expanded panel does not stay open after Now Playing is cancelled.
        mSlidingLayout.setPanelHeight(0);
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout for this activity - @see getLayoutResId().

        setContentView(getLayoutResId());

        // See if there is a fragment container

        FragmentManager fm = getFragmentManager();
        // On recreation (e.g. rotation) the fragment manager restores the previous fragment into
        // this container, so a non-null result means nothing new should be added.
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // Get the background image view and tell the manager that this is the one that will receive updates.

        LibsynImageView iv = (LibsynImageView) findViewById(R.id.backgroundImage);
        // Runs before the fragment check so that recreated activities also re-register their
        // background view with the manager.
        BgImageManager.get().setImageView(iv);

        // If there's no fragment, we need to create one.

        if (fragment == null) {

            // Ask the actual activity subclass for the fragment.

            fragment = createFragment();

            // If there's no fragment we cannot proceed any further.

            if(fragment == null)
                return;

            // See if a now playing view exists.

            if (findViewById(R.id.nowPlayingContainer) != null) {

                // Created only on a fresh start; after recreation the restored Now Playing
                // fragment is reused and gets its slide listener below.
                final NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();

                //
                // Add the content fragment and the now playing fragment together.
                //

                fm.beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .add(R.id.nowPlayingContainer, nowPlayingFragment)
                        .commit();

                // Setup a sliding view.

                mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

                // Layouts may supply a Now Playing container without a sliding layout, in which
                // case the fragments are still added but no expand or collapse callbacks are
                // delivered.
                if(mSlidingLayout != null)
                    mSlidingLayout.setPanelSlideListener(nowPlayingSlideListener(nowPlayingFragment));

            } else {
                // Layouts without a Now Playing container get only the content fragment.
                fm.beginTransaction()
                        .add(R.id.fragmentContainer, fragment)
                        .commit();
            }
        } else {
            // Recreated: the restored Now Playing fragment gets the new sliding panel's callbacks.
            mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            Fragment nowPlayingFragment = fm.findFragmentById(R.id.nowPlayingContainer);
            if (mSlidingLayout != null && nowPlayingFragment instanceof NowPlayingFragment)
                mSlidingLayout.setPanelSlideListener(nowPlayingSlideListener((NowPlayingFragment) nowPlayingFragment));
        }
    }

    // Tells the now playing fragment when its sliding panel is expanded or collapsed.

    public static SlidingUpPanelLayout.PanelSlideListener nowPlayingSlideListener(final NowPlayingFragment nowPlayingFragment) {
        return new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset)  {}

            @Override
            public void onPanelExpanded(View panel) {
                nowPlayingFragment.expanded();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                nowPlayingFragment.collapsed();
            }

            @Override
            public void onPanelAnchored(View panel) {}

            @Override
            public void onPanelHidden(View panel) {}
        };
    }

    // Let deriving classes specify the fragment container by overriding.

    protected int getLayoutResId() {
        // Default layout; subclasses that override this must still provide R.id.fragmentContainer,
        // or no content fragment can be added.
        return R.layout.activity_fragment;
    }

    // Let deriving classes create the correct fragment.

    protected abstract Fragment createFragment();
}
