package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

import tv.wizzard.podcastapp.R;

/**
 * Hosts VideoFullscreenFragment for the item id in the list element extra; id 0 gives no fragment.
 */
public class VideoFullscreenActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return VideoFullscreenFragment.newInstance(getIntent().getLongExtra("tv.wizzard.podcastapp.list_element_id", 0));
    }

    protected int getLayoutResId() {
        // A layout without the now-playing fragment.
        return R.layout.activity_no_now_playing_fragment;
    }
}
