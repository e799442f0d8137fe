package tv.wizzard.podcastapp.Views;

import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;

import tv.wizzard.podcastapp.R;

/**
 * Detail page that embeds the item's bonus PDF in a child WebViewFragment and shows no inline
 * title.
 */
public class PdfBonusFragment extends ItemDetailFragment
{
    /*
     * Lifecyle
     */

    /* I'm not going to worry about saving the dynamic UI, so for restore, just recreate the items again. */
    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // A retained child fragment comes back with the child manager after a restore, so a new
        // one is only added when none is found.
        FragmentManager fm = getChildFragmentManager();
        WebViewFragment currentWebView = (WebViewFragment) fm.findFragmentById(R.id.pdfFragmentContainer);
        if ( currentWebView == null ) {
            WebViewFragment newFragment = WebViewFragment.newInstance(Uri.parse(mItem.getPdf()));
            // newInstance may return null, and then nothing is embedded.
            if ( newFragment != null ) {
                fm.beginTransaction().add(R.id.pdfFragmentContainer,newFragment).commit();
            }
        }
    }



    /*
     * Base class functions
     */

    /* Returns a resource id determining the layout of the fragment */
    @Override
    protected int getLayoutResId() { return R.layout.fragment_pdf_bonus; }

    /* Override this function that defines the dissapearing inline title at the top of the scroll area. */
    @Override
    protected String getFragmentTitleText()
    {
        // Null means no inline title is shown at the top of the scroll area.
        return null;
    }

    @Override
    protected void updateStaticWidgets()
    {
        // The title is only set when the layout supplied a title view.
        if ( mTitle != null ) {
            setupTitle();
        }
    }

    /**
     * This page has no widgets that change after the first display.
     */
    @Override
    protected void updateDynamicWidgets()
    {}

    /*
     * Private functions
     */

    private void setupTitle()
    {
        // For example, a bonus title "Chapter 1" shows as "Bonus PDF: Chapter 1".
        String theTitle = "Bonus PDF: " + mItem.getBonusPdfTitle();

        mTitle.setText(theTitle);
    }
}
