package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

// Fragment to allow user to view share options for a particular show

public class ShowShareFragment extends MainFragment {
    private BaseContactElem mContactElem;           // Element that this screen displays information for
    private ListView mShareListView;                // List view to show share options
    private ShareItem mLastSharedItem;              // Last item shared

    protected void setSecondaryViews() {
	secondaryFragmentClass = null;
	secondaryActivityClass = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceBundle) {
	View v = super.onCreateView(inflater, parent, savedInstanceBundle);

	mShareListView = (ListView)v.findViewById(R.id.mainListView);

	return v;
    }

    @Override
    public void onResume() {
	super.onResume();

	// Get the id for the show to display
        long showId = 0;
	ShowDescriptor descriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
	if (descriptor != null) {
	    showId = descriptor.getDestId();
	}
	// Ids of 0 or below, including a missing descriptor, select the application's share items
	// instead of a show's.
	if (showId > 0) {
	    mContactElem = ShowManager.get().getShow(showId);
	}
	else {
	    mContactElem = ApplicationManager.get().getApplication();
	}
	// Now display the options and respond to user selection
	ShowShareAdapter shareAdapter = new ShowShareAdapter(getActivity(), mContactElem.getShareItems());
	mShareListView.setAdapter(shareAdapter);
	// The clicked item is remembered so onStop can notify it after the share activity takes over
	// the screen.
	mShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
		mLastSharedItem = (ShareItem)parent.getItemAtPosition(position);
             	mLastSharedItem.shareSelected(getActivity());
	    }
	});
    }

    /**
     * Each shared item is notified at most once, because the reference is cleared after
     * activityStopping.
     */
    public void onStop() {
        super.onStop();

        if (mLastSharedItem != null) {
            mLastSharedItem.activityStopping();
            mLastSharedItem = null;
        }
    }

    // Inflate the fragment container view
    protected int getLayoutResId() {
	return R.layout.listview_main;
    }

    // ShowShareAdapter:  Adapter used to manage the list
    private static class ShowShareAdapter extends ArrayAdapter<ShareItem> {
	private Context mContext;
	private ArrayList<ShareItem> mShareItems;
	private LayoutInflater mLayoutInflater;

        public ShowShareAdapter(Context context, ArrayList<ShareItem> shareItems) {
	    super(context, 0, shareItems);

	    // Remember the context and share items
	    mContext = context;
	    mShareItems = shareItems;

	    // Get the layout inflator to use when inflating the views
	    mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rows are inflated fresh each time; convertView is returned only for a null entry, and it may
	 * be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Save a reference to the share item
            ShareItem shareItem = mShareItems.get(position);

	    // Configure and inflate the view
	    if (shareItem != null) {
                return shareItem.inflateAndConfigureView(mLayoutInflater);
            }
            else {
                return convertView;
            }
        }
    }
}
