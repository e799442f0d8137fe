/*
 * Runs a two-step pick. This dialog lists the titles of the shows returned by
 * queryMyShowsWithAudio, and tapping one opens EpisodeSelectorFragment for that show's dest id and
 * closes this dialog. The caller's selectorListener is passed on through a wrapping listener, so
 * the final answer reaches the caller as an item id and a dest id.
 */
package tv.wizzard.podcastapp.Views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

/**
 * Catalog version of the episode selector: picks one of My Shows with audio first, then an episode
 * of it (or its most recent one) through EpisodeSelectorFragment.
 */
public class ShowEpisodeSelectorFragment extends DialogFragment {

    public EpisodeSelectorFragment.EpisodeSelectorListener selectorListener;

    private ArrayList<Show> mShows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so mShows and selectorListener are kept
        // when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Select Show");

        View v = inflater.inflate(R.layout.listview_main, container, false);

        // A retained instance can build its view again, so the list is emptied first to keep each
        // show at the same index as its title.
        mShows.clear();
        ArrayList<String> titles = new ArrayList<>();
        ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShowsWithAudio();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Show show = cursor.getShow();
            mShows.add(show);
            titles.add(show.getTitle());
        }
        cursor.close();

        ListView list = (ListView) v.findViewById(R.id.mainListView);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final long destId = mShows.get(position).getDestId();
                // The listener is read now, before this dialog is dismissed, and kept for the
                // nested callback.
                final EpisodeSelectorFragment.EpisodeSelectorListener listener = selectorListener;
                EpisodeSelectorFragment f = EpisodeSelectorFragment.newInstance(destId, "Most Recent Episode");
                // "Most recent" comes back as (-1, -1); the show picked here fills in the dest id.
                f.selectorListener = new EpisodeSelectorFragment.EpisodeSelectorListener() {
                    @Override
                    public void onEpisodeSelected(long itemId, long episodeDestId) {
                        // Only a positive item id keeps the episode's own dest id; zero or below
                        // is treated like the most-recent choice.
                        if (listener != null)
                            listener.onEpisodeSelected(itemId, itemId > 0 ? episodeDestId : destId);
                    }
                };
                // Both dialogs use the tag "Dialog Fragment"; the episode selector is shown before
                // this one dismisses itself.
                f.show(getFragmentManager(), "Dialog Fragment");
                dismiss();
            }
        });

        return v;
    }
}
