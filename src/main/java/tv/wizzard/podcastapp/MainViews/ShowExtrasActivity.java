package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Bundle;

import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;

/**
 * Hosts ShowExtrasFragment for the show whose id arrives in EXTRA_DESTID.
 */
public class ShowExtrasActivity extends SingleFragmentActivity {
    // Activity intent extras
    public static final String EXTRA_DESTID = "tv.wizzard.android.dest_id";

    // Create and return the appropriate fragment
    protected Fragment createFragment() {
        // Create the fragment and save the selected show
    	Fragment f = ShowExtrasFragment.newInstance(ShowExtrasFragment.class, 0);
    	// A missing extra gives id 0, which is still wrapped in a descriptor and passed on.
    	long showId = getIntent().getLongExtra(ShowExtrasActivity.EXTRA_DESTID, 0);
    	// Arguments already set by newInstance are kept, and the descriptor is added alongside
    	// them.
    	Bundle args = f.getArguments();
    	if (args == null) {
    		args = new Bundle();
    	}
    	args.putParcelable("tv.wizzard.podcastapp.fragment_user_object", new ShowDescriptor(showId));
    	f.setArguments(args);

    	return f;
    }
}
