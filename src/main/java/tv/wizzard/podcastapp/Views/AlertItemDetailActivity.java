package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

/**
 * Detail of one alert row: the alert's episode or its web page.
 */
public class AlertItemDetailActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra reads as 0, which gives a null fragment.
        return AlertDetailFragmentFactory.newInstance(getIntent().getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0));
    }
}
