/*
 * Adds a PDF button to the text item detail screen and opens the PDF in WebViewActivity when it is
 * tapped. Locked items get a disabled button with no listener. Unlocked items open the downloaded
 * copy when one exists, otherwise the authorized URL. The layout depends on the host activity, and
 * onResume restores the button image after the screen comes back.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynSmallButton;

public class PdfItemDetailFragment extends TextItemDetailFragment
{
    private static final String TAG = "PdfItemDetailFragment";

    // PDF Button
    private LibsynSmallButton mPdfButton;

    /*
     * Lifecycle
     */

    @Override
    public void onResume()
    {
        super.onResume();

        /* Restore the button image */
        if ( mPdfButton != null ) {
            // Runs on every resume, including the return from the viewer started by the click
            // handler, which inverts the button before leaving.
            mPdfButton.restoreBitmap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);

        /*
         * Buttons
         */

        mPdfButton = (LibsynSmallButton) v.findViewById(R.id.pdfButton);
        mPdfButton.setVisibility(View.VISIBLE);

        if ( mItem.locked() ) {
            mPdfButton.setEnabled(false);
        } else {
            mPdfButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mPdfButton.invert();
                    // A non-empty downloaded value selects the local download URI; an empty one
                    // falls back to parsing the authorized URL.
                    Uri source = !Utils.empty(mItem.getDownloaded())
                            ? mItem.getDownloadUri()
                            : Uri.parse(mItem.getAuthUrl());
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.setData(source);
                    startActivity(intent);
                }
            });
        }

        return v;
    }

    @Override
    protected int getLayoutResId()
    {
        // Two-pane mode uses a different layout
        if ( getActivity() instanceof CatalogMainActivity ) {
            // Inside CatalogMainActivity the fragment sits beside other panes; any other host gets
            // the single-fragment layout.
            return R.layout.fragment_audio_item_detail;
        }

        return R.layout.fragment_audio_item_detail_singlefrag;
    }

    /* Override this function that defines the dissapearing inline title at the top of the scroll area. */
    @Override
    protected String getFragmentTitleText() { return "PDF"; }

    @Override
    protected void updateStaticWidgets() { super.updateStaticWidgets(); }

    @Override
    protected void updateDynamicWidgets() { super.updateDynamicWidgets(); }
}
