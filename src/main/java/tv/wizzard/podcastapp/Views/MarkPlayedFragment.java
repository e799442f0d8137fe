/*
 * A settings-style list holds a section header and a date row, and rows that implement
 * OnSelectedListener open their picker when tapped. The mark button reads the chosen date, runs
 * markPlayed for the dest id argument and broadcasts a system message with the count. markPlayed
 * walks the episodes released from the epoch to that date and saves each unplayed one as played.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

/**
 * Marks every episode of a show (of every stored show in the catalog app, whose dest id is 0)
 * released up to a chosen date as played.
 */
public class MarkPlayedFragment extends LibsynFragment
{
    public static final String MARK_PLAYED_DESTID = "tv.wizzard.podcastapp.mark_played_destid";

    /**
     * Rows that act when tapped, given the context to show their picker in.
     */
    public interface OnSelectedListener {
        void onSelected(Context context);
    }

    private ArrayList<SettingItem> items = new ArrayList<>();
    private SettingItemDate mUpTo;

    public static MarkPlayedFragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(MARK_PLAYED_DESTID, destId);
        MarkPlayedFragment fragment = new MarkPlayedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mark_played, parent, false);

        // Built once per fragment instance, so a recreated view reuses mUpTo and its selection
        // instead of adding the rows again.
        if (items.size() == 0) {
            items.add(new SettingItemSection("MARK EPISODES PLAYED"));
            mUpTo = new SettingItemDate("Released up to", "libsynMarkPlayedDate", new Date(), null);
            items.add(mUpTo);
        }

        ListView list = (ListView) v.findViewById(R.id.mainListView);
        list.setAdapter(new SettingItemAdapter(getActivity(), items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The section header does not implement the interface, so tapping it does nothing.
                if (item instanceof OnSelectedListener)
                    ((OnSelectedListener) item).onSelected(getActivity());
            }
        });

        Button mark = (Button) v.findViewById(R.id.markPlayedButton);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: 10 episodes in range with 4 already played gives a count of 6 and the
                // message "6 episodes marked as played."; a second tap then gives 0.
                int count = markPlayed(getArguments().getLong(MARK_PLAYED_DESTID), mUpTo.getLastSelected().getTime());
                Bundle args = new Bundle();
                args.putString("title", "Mark Played");
                args.putString("message", count + " episodes marked as played.");
                args.putBoolean("autoDismiss", true);
                new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", args);
            }
        });

        return v;
    }

    /**
     * Marks the show's episodes (every show's when destId is 0) released up to the date played; returns how many changed.
     */
    private static int markPlayed(long destId, Date upTo) {
        int count = 0;
        // new Date(0) is the epoch, so in practice the range has no lower bound; the cursor is
        // reset to before the first row before iterating.
        ItemDatabase.ItemCursor cursor = ItemManager.get().queryMarkDateRange(new Date(0), upTo, destId);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Item item = cursor.getItem();
            // Already played episodes are neither rewritten nor counted.
            if (!item.isPlayed()) {
                item.setPlayed(true);
                ItemManager.get().updateItem(item);
                count++;
            }
        }
        // Closed before the count is returned.
        cursor.close();
        return count;
    }
}
