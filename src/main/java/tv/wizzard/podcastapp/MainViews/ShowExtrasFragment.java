package tv.wizzard.podcastapp.MainViews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

// Fragment to allow user to view extras information for a particular show

public class ShowExtrasFragment extends MainFragment {
    private Show mShow;                             // Show associated with this screen
    private ListView mExtrasListView;               // List view to show extras options

    /**
     * No secondary fragment or activity is set, so selecting an extra never opens a second pane.
     */
    protected void setSecondaryViews() {
        secondaryFragmentClass = null;
    	secondaryActivityClass = null;
    }

    // Create or restore the view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceBundle) {
    	View v = super.onCreateView(inflater, parent, savedInstanceBundle);

    	mExtrasListView = (ListView)v.findViewById(R.id.mainListView);

    	return v;
    }

    /**
     * The adapter is rebuilt on every resume so the extras list follows the current show data.
     */
    @Override
    public void onResume() {
    	super.onResume();

    	// Get the id for the show to display
    	ShowDescriptor descriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
    	// Unlike the contact screen, there is no fallback here: a missing descriptor or unknown
    	// show id throws a NullPointerException.
    	long showId = descriptor.getDestId();
    	mShow = ShowManager.get().getShow(showId);

        // Now display the options and respond to user selection
    	ShowExtrasAdapter extrasAdapter = new ShowExtrasAdapter(getActivity(), mShow.getExtras());
    	mExtrasListView.setAdapter(extrasAdapter);
    	mExtrasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                final Extra extra;
                extra = (Extra)parent.getItemAtPosition(position);

                try {
                    extra.extraSelected(getActivity());
                }
                catch (ActivityNotFoundException e) {
                    Bundle extras = new Bundle();
                    extras.putString("title", "Unable to open");
                    extras.putString("message", "No app found to handle " + extra.getDescription());
                    new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", extras);
                }
            }
    	});
    }

    // Inflate the fragment container view
    protected int getLayoutResId() {
    	return R.layout.listview_main;
    }

    // ShowExtrasAdapter:  Adapter used to manage the list
    private static class ShowExtrasAdapter extends ArrayAdapter<Extra> {
    	private Context mContext;
    	private ArrayList<Extra> mExtras;
    	private LayoutInflater mLayoutInflater;

    	public ShowExtrasAdapter(Context context, ArrayList<Extra> extras) {
    		super(context, 0, extras);

    		// Remember the context and extras
    		mContext= context;
    		mExtras = extras;

    		// Get the layout inflator to use when inflating the views
    		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

        /**
         * Rows are inflated fresh each time; convertView is returned only for a null entry, and it
         * may be null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Save a reference to the extra
            Extra extra = mExtras.get(position);

            // Configure and inflate the view
            if (extra != null) {
               return extra.inflateAndConfigureView(mLayoutInflater);
            }
            else {
                return convertView;
            }
        }
    }
}
