/*
 * A row in the show's extras list: selecting it starts ItemDetailActivity for the show. The other
 * two overrides give the row's bonus icon and its fixed "Bonus Video" label.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;

/**
 * Extras row that plays the show's bonus video in VideoBonusFragment (through ItemDetailActivity).
 */
public class ExtraBonus extends Extra {
    public ExtraBonus(String title, Show show) {
        super(title, TYPE_BONUS, show);
    }

    @Override
    void extraSelected(Activity activity) {
        Intent i = new Intent(activity, ItemDetailActivity.class);
        // The detail screen receives the show's getDestId value under LIST_SHOW_ID, not the show's
        // own id.
        i.putExtra(ItemDetailFragment.LIST_SHOW_ID, mShow.getDestId());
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
