/*
 * Hosts the car mode fragment for the item id passed in the intent, or 0 when the extra is absent.
 * It finishes on any configuration change unless the fragment has reported car mode as locked
 * through the toggle callback. Unlocking while in portrait finishes it at once.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.res.Configuration;

import tv.wizzard.podcastapp.R;

public class CarModeActivity extends SingleFragmentActivity implements CarModeFragment.CarModeToggleCallback {
    private static final String TAG = "CarModeActivity";

    private boolean mCarModeLocked = false;

    @Override
    protected Fragment createFragment() {
        long id = 0;
        if (getIntent().hasExtra("tv.wizzard.podcastapp.list_element_id")) {
            // The extra is read back as a Serializable Long, the same form the newInstance methods
            // here store. An id of 0 makes CarModeFragment.newInstance return null.
            id = (Long) getIntent().getSerializableExtra("tv.wizzard.podcastapp.list_element_id");
        }
        return CarModeFragment.newInstance(id);
    }

    protected int getLayoutResId() {
        return R.layout.activity_no_now_playing_fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // leave car mode on a configuration change unless car mode is locked
        if (!mCarModeLocked)
            finish();
    }

    @Override
    public void CarModeToggled(boolean locked) {
        mCarModeLocked = locked;
        // if car mode UNLOCKED while in portrait, then finish
        if (!mCarModeLocked) {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            }
        }
    }
}
