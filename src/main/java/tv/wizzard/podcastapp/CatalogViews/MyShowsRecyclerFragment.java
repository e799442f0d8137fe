package tv.wizzard.podcastapp.CatalogViews;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.ShowManager;

/**
 * My Shows: the subscribed shows (install position > 0) as catalog tiles.
 */
public class MyShowsRecyclerFragment extends CatalogShowRecyclerFragment {

    @Override
    protected ArrayList<Show> loadShows(String searchText) {
        // The query does the filtering, so matchesSearch is not applied here, and the rule for a
        // null or empty search is left to queryMyShows.
        return showsFromCursor(ShowManager.get().queryMyShows(searchText));
    }
}
