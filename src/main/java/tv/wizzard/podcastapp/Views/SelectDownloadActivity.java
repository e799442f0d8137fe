/*
 * Hosts SelectDownloadFragment as its single fragment, built by its factory.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class SelectDownloadActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment() { return SelectDownloadFragment.newInstance(); }
}
