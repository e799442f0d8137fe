package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;

/**
 * Extras row that plays the show's bonus video in a video player app.
 */
public class ExtraBonus extends Extra {
    public ExtraBonus(String title, Show show) {
        super(title, TYPE_BONUS, show);
    }

    @Override
    void extraSelected(Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(mShow.getBonusUrl()), "video/*");
        activity.startActivity(i);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_bonus;
    }

    @Override
    public String getDescription() {
        return "Bonus Video";
    }
}
