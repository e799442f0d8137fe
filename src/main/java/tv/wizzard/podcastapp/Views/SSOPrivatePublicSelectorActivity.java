/*
 * Supplies SSOPrivatePublicSelectorFragment as the one fragment this activity hosts.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class SSOPrivatePublicSelectorActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment() { return SSOPrivatePublicSelectorFragment.newInstance(); }
}
