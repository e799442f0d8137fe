/*
 * Adds the show title and release date to the episode detail page, hides the notes button because
 * the notes are shown on this page, and sets the inline heading to Notes. Subclasses still supply
 * the layout, which needs itemShowTitle and itemReleased views for these to appear.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

/**
 * Item page with an info bar: the show title and release date above the inherited star,
 * download and comment buttons.
 */
public abstract class InfoButtonFragment extends ItemDetailFragment
{
    private TextView mShowTitle;
    private TextView mReleased;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        mShowTitle = (TextView) v.findViewById(R.id.itemShowTitle);
        mReleased = (TextView) v.findViewById(R.id.itemReleased);
        // This page shows the notes itself.
        View notesButton = v.findViewById(R.id.notesButton);
        if (notesButton != null)
            notesButton.setVisibility(View.GONE);
        // The super call above already ran updateStaticWidgets through this override, before the
        // two views were looked up, so their null checks skipped them; this second run fills them
        // in.
        updateStaticWidgets();

        return v;
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();

        if (mShowTitle != null && mShow != null)
            mShowTitle.setText(mShow.getTitle());
        if (mReleased != null && mItem != null)
            mReleased.setText(mItem.getReleased());
    }

    @Override
    protected String getFragmentTitleText() {
        return "Notes";
    }
}
