/*
 * Shows and edits the alarm settings. onCreateView reads AlarmDetails from preferences, checks
 * whether the alarm is really scheduled, and builds six rows whose callbacks all return to
 * onAlarmItemSelected. A change on any ordinary row updates the matching field and saves the whole
 * settings object. The submit row goes through submit instead, which checks the time and the show
 * before scheduling or cancelling the alarm through the alarm manager. mAlarmSet is handed to
 * every row each time the adapter draws it, so rows can show themselves read-only while an alarm
 * is pending.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Alarm clock page: time, episode, snooze and volume rows plus a row that sets or cancels the
 * alarm. Values are kept in AlarmDetails; while an alarm is set the rows are read-only.
 */
public class AlarmFragment extends MainFragment implements AlarmItem.AlarmItemCallback {
    private ListView mListView;
    private AlarmAdapter mAdapter;
    private AlarmDetails mDetails;
    private TimeAlarmItem mTimeItem;
    /**
     * True only when both the stored flag and the alarm manager agree the alarm is on; submit
     * updates it after each successful set or cancel.
     */
    private boolean mAlarmSet;

    protected int getLayoutResId() {
        return R.layout.listview_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mListView = (ListView) v.findViewById(R.id.mainListView);

        mDetails = new AlarmDetails();
        mDetails.readFromPrefs();
        // The stored flag alone is not trusted; the alarm manager must also report the alarm
        // active, otherwise the screen treats it as not set.
        mAlarmSet = mDetails.isAlarmActive() && new LibsynAlarmManager().isAlarmActive(getActivity());

        ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();
        items.add(new SectionAlarmItem());
        mTimeItem = new TimeAlarmItem();
        // A stored "07:30" gives 450, which seeds the time row; an empty or malformed time gives
        // -1 and leaves the row untouched.
        int minuteOfDay = AlarmDetails.convertToDayMinutes(mDetails.getTimeOfDay());
        if (minuteOfDay >= 0)
            mTimeItem.setAlarmTime(minuteOfDay);
        items.add(mTimeItem);
        items.add(new OptionAlarmItem("Episode", episodeText(), getActivity()));
        items.add(new SwitchAlarmItem("Snooze", mDetails.isSnooze()));
        items.add(new VolumeAlarmItem(mDetails.getVolume()));
        items.add(new SubmitAlarmItem(mAlarmSet));
        // Every row reports back to this fragment, so onAlarmItemSelected has to handle each row
        // class added here.
        for (AlarmItem item : items)
            item.setCallback(this);

        mAdapter = new AlarmAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        return v;
    }

    /**
     * The label is tried in order: the chosen episode's title; then, when the app_catalog_id
     * resource is non-empty and a show is stored, "Most Recent <show title> Episode"; otherwise
     * the generic text.
     */
    private String episodeText() {
        if (mDetails.getEpisodeId() > 0) {
            // An episode id that no longer resolves to an item falls through to the show-based
            // label.
            Item item = ItemManager.get().getItem(mDetails.getEpisodeId());
            if (item != null)
                return item.getTitle();
        }
        if (!Utils.empty(getResources().getString(R.string.app_catalog_id)) && mDetails.getDestId() > 0) {
            Show show = ShowManager.get().getShow(mDetails.getDestId());
            if (show != null)
                return "Most Recent " + show.getTitle() + " Episode";
        }
        return "Most Recent Episode";
    }

    /**
     * The configured show, or else the first of My Shows with audio; 0 when there is none.
     */
    private long defaultDestId() {
        String appDestId = getResources().getString(R.string.app_dest_id);
        // A non-empty app_dest_id resource wins outright; Long.valueOf needs it to be a plain
        // decimal number.
        if (!Utils.empty(appDestId))
            return Long.valueOf(appDestId);
        long destId = 0;
        ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShowsWithAudio();
        // Only the first row of the My Shows with audio query is used, in whatever order that
        // query returns.
        if (cursor.moveToFirst())
            destId = cursor.getShow().getDestId();
        cursor.close();
        return destId;
    }

    @Override
    public boolean onAlarmItemSelected(AlarmItem item, Object value, boolean refresh) {
        // The type of value depends on the row: an Integer minute of day for the time, a Map
        // holding Long item_id and dest_id for the episode option, a Boolean for the switch, and
        // an Integer for the volume. Any other type throws ClassCastException.
        if (item instanceof TimeAlarmItem) {
            // Stores the minute count as text, so 450 is kept as "07:30".
            mDetails.setTimeOfDay(AlarmDetails.convertFromDayMinutes((Integer) value));
        } else if (item instanceof OptionAlarmItem) {
            Map<?, ?> data = (Map<?, ?>) value;
            mDetails.setEpisodeId((Long) data.get("item_id"));
            // "Most recent" from the single-show selector carries no show; the show is kept.
            long destId = (Long) data.get("dest_id");
            if (destId > 0)
                mDetails.setDestId(destId);
        } else if (item instanceof SwitchAlarmItem) {
            mDetails.setSnooze((Boolean) value);
        } else if (item instanceof VolumeAlarmItem) {
            mDetails.setVolume((Integer) value);
        } else if (item instanceof SubmitAlarmItem) {
            // A refused submit returns false before anything is saved or redrawn, which tells the
            // row its change was rejected.
            if (!submit(((SubmitAlarmItem) item).isSubmitted()))
                return false;
        }
        if (!(item instanceof SubmitAlarmItem))
            mDetails.saveToPrefs();
        if (refresh)
            mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Sets the alarm, or cancels it. An alarm without a time or without a show is refused.
     */
    private boolean submit(boolean set) {
        LibsynAlarmManager alarmManager = new LibsynAlarmManager();
        if (set) {
            // A negative time from the row means no time has been picked yet.
            if (mTimeItem.getAlarmTime() < 0) {
                refuse("Please choose a time for the alarm.");
                return false;
            }
            // The time is taken from the row rather than from mDetails, so the alarm uses exactly
            // what the screen shows.
            mDetails.setTimeOfDay(AlarmDetails.convertFromDayMinutes(mTimeItem.getAlarmTime()));
            // A missing show is filled in from defaultDestId; the second check catches the case
            // where that fallback also finds nothing.
            if (mDetails.getDestId() <= 0)
                mDetails.setDestId(defaultDestId());
            if (mDetails.getDestId() <= 0) {
                refuse("Please choose an episode for the alarm.");
                return false;
            }
            // The active flag is set before setAlarm is handed mDetails, so the manager receives
            // the settings already marked active.
            mDetails.setAlarmActive(true);
            alarmManager.setAlarm(getActivity(), mDetails);
        } else {
            alarmManager.cancelAlarm(getActivity());
            mDetails.setAlarmActive(false);
        }
        // Reached only after a successful set or cancel; the adapter reads the new value on its
        // next draw.
        mAlarmSet = set;
        return true;
    }

    private void refuse(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Alarm not set")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private class AlarmAdapter extends ArrayAdapter<AlarmItem> {
        private LayoutInflater mInflater;

        AlarmAdapter(Context context, ArrayList<AlarmItem> items) {
            super(context, 0, items);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // Six matches the row kinds, view types 0 to 5; ArrayAdapter needs every
            // getItemViewType value to stay below this count.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. Every call inflates a fresh row using the current mAlarmSet,
            // so after notifyDataSetChanged each row is redrawn as editable or read-only.
            return getItem(position).inflateAndConfigureView(mInflater, mAlarmSet);
        }
    }
}
