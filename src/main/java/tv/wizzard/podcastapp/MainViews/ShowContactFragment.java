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

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

// Fragment to allow user to view contact information for a particular show

public class ShowContactFragment extends MainFragment {
    private BaseContactElem mContactElem;           // Element that this screen displays information for
    private ListView mContactListView;              // List view to show contact options

    /**
     * No secondary fragment or activity is set, so this screen never opens a second pane or
     * activity from a selection.
     */
    protected void setSecondaryViews() {
	secondaryFragmentClass = null;
	secondaryActivityClass = null;
    }

    // Create or restore the view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceBundle) {
	View v = super.onCreateView(inflater, parent, savedInstanceBundle);

	mContactListView = (ListView)v.findViewById(R.id.mainListView);

	return v;
    }

    /**
     * The list is rebuilt on every resume, so contact items reflect the current database state
     * each time the screen returns.
     */
    @Override
    public void onResume() {
	super.onResume();

	// Get the id for the show to display
	ShowDescriptor descriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
	// With no show descriptor in the arguments, the screen shows the application's own contact
	// items.
	if (descriptor != null) {
	    long showId = descriptor.getDestId();
	    mContactElem = ShowManager.get().getShow(showId);
	}
	else {
	    mContactElem = ApplicationManager.get().getApplication();
	}

	// Now display the options and respond to user selection
	ShowContactAdapter contactAdapter = new ShowContactAdapter(getActivity(), mContactElem.getContactItems());
	mContactListView.setAdapter(contactAdapter);
	mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
		final ContactItem contactItem;
		contactItem = (ContactItem)parent.getItemAtPosition(position);

		try {
		    contactItem.contactSelected(getActivity());
		}
		catch (ActivityNotFoundException e) {
		    Bundle extras = new Bundle();
		    extras.putString("title", "Unable to open");
		    extras.putString("message", "No app found to handle " + contactItem.getDescription());
		    new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", extras);
		}
	    }
	});
    }

    // Inflate the fragment container view
    protected int getLayoutResId() {
	return R.layout.listview_main;
    }

    // ShowContactAdapter:  Adapter used to manage the list
    private static class ShowContactAdapter extends ArrayAdapter<ContactItem> {
	private Context mContext;
	private ArrayList<ContactItem> mContactItems;
	private LayoutInflater mLayoutInflater;

	public ShowContactAdapter(Context context, ArrayList<ContactItem> contactItems) {
	    super(context, 0, contactItems);

	    // Remember the context and contact items
	    mContext = context;
	    mContactItems = contactItems;

	    // Get the layout inflator to use when inflating the views
	    mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A convertView is never reused, so each row is inflated fresh; a null item passes back
	 * whatever convertView was given, which may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Save a reference to the contact item
	    ContactItem contactItem = mContactItems.get(position);

	    // Configure and inflate the view
	    if (contactItem != null) {
		return contactItem.inflateAndConfigureView(mLayoutInflater);
	    }
	    else {
		return convertView;
	    }
	}
    }
}
