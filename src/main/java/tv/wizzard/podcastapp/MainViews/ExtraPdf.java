/*
 * A row in the show's extras list: selecting it opens the show's PDF address in WebViewActivity.
 * The row has its own PDF icon and the fixed label "PDF".
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

/**
 * Extras row that shows the show's PDF in WebViewActivity.
 */
public class ExtraPdf extends Extra {
    public ExtraPdf(String title, Show show) {
        super(title, TYPE_PDF, show);
    }

    @Override
    void extraSelected(Activity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        // The address travels as the intent's data URI rather than as an extra, and Uri.parse
        // takes the text unchanged.
        i.setData(Uri.parse(mShow.getPdfUrl()));
        activity.startActivity(i);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_pdf;
    }

    @Override
    public String getDescription() {
        return "PDF";
    }
}
