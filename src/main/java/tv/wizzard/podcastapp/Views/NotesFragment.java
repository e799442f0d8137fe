/*
 * Shows an item's notes: after the base fragment inflates its layout, the description view, if the
 * layout has one, is filled with the item's HTML body.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.WebTextView;

public class NotesFragment extends InfoButtonFragment
{
    // Text
    private WebTextView mDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        // The lookup returns null when the layout lacks this view, so the body is set only when it
        // exists; mItem is inherited from the base fragment.
        mDescription = (WebTextView) v.findViewById(R.id.itemDescription);
        if ( mDescription != null ) {
            mDescription.setHTMLText(mItem.getBodyDirty());
        }

        return v;
    }


    /*
     * Base class functions
     */

    /* Returns a resource id determining the layout of the fragment */
    @Override
    protected int getLayoutResId() { return R.layout.fragment_notes; }
}
