/*
 * Builds the settings page as a flat list of SettingItem rows: section headers, option groups,
 * switches and actions. Subclasses extend buildItems to add their own rows. reloadItems clears
 * mItems, refills it through buildItems and installs a new adapter, and it runs on every resume. A
 * tap reaches itemSelected, which acts by row kind: an option marks its value across every option
 * sharing its setting name, a switch flips its boolean preference, and an action runs. Sub-pages
 * replace the fragment container and go on the back stack.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.MarkPlayedFragment;
import tv.wizzard.podcastapp.Views.SelectDownloadActivity;
import tv.wizzard.podcastapp.Views.SettingItem;
import tv.wizzard.podcastapp.Views.SettingItemAdapter;
import tv.wizzard.podcastapp.Views.SettingItemGroupItem;
import tv.wizzard.podcastapp.Views.SettingItemSection;

/**
 * The app's settings: skip intervals, streaming quality, auto-download count and Wi-Fi rule,
 * download location and marking episodes played.
 */
public class SettingsFragment extends MainFragment {
    /**
     * Preference keys, read by the static getters and stored as setting names on the rows below.
     */
    public static final String AUTO_DOWNLOAD_COUNT = "libsynAutoDownloadCount";
    public static final String AUTO_DOWNLOAD_WIFI_ONLY = "libsynAutoDownloadWifiOnly";
    public static final String HIGH_QUALITY = "libsynHighQuality";

    /**
     * SKIP_TITLES and SKIP_VALUES are parallel arrays that addGroup indexes with the same i.
     * values needs at least as many entries as titles, or addGroup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] SKIP_TITLES = { "5 Seconds", "10 Seconds", "30 Seconds" };
    private static final int[] SKIP_VALUES = { SkipManager.SKIP_5, SkipManager.SKIP_10, SkipManager.SKIP_30 };
    private static final String[] AUTO_DOWNLOAD_TITLES = { "Off", "Latest Episode", "Latest 3 Episodes",
            "Latest 5 Episodes", "All New Episodes", "All New, Delete Played" };
    /**
     * Parallel to AUTO_DOWNLOAD_TITLES. For example, index 3 "Latest 5 Episodes" stores 5 and
     * index 4 "All New Episodes" stores -1.
     */
    private static final int[] AUTO_DOWNLOAD_VALUES = { 0, 1, 3, 5, -1, -2 };

    /**
     * itemSelected scans this list to update a group's sibling options, so it must match the list
     * the adapter shows.
     */
    protected ArrayList<SettingItem> mItems = new ArrayList<>();
    /**
     * Set in onCreateView, so reloadItems and onResume only work after the view exists.
     */
    private ListView mSettingsListView;

    /**
     * How many new episodes auto-download keeps: 0 none, -1 all, -2 all and delete played ones.
     */
    public static int getAutoDownloadCount() {
        return Utils.readIntPreference(AUTO_DOWNLOAD_COUNT);
    }

    public static boolean isAutoDownloadWifiOnly() {
        return Utils.readBooleanPreference(AUTO_DOWNLOAD_WIFI_ONLY);
    }

    /**
     * A row that runs an action when selected.
     */
    protected abstract static class ActionItem extends SettingItem {
        public ActionItem(String title) {
            // Action rows use TYPE_TEXT and carry no setting name, because they store no
            // preference.
            super(title, TYPE_TEXT, null);
        }

        /**
         * Package-private. Implemented by anonymous subclasses in this package.
         */
        abstract void run();

        @Override
        protected View inflateAndConfigureView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.setting_picker, null);
            ((TextView) view.findViewById(R.id.settingTextView)).setText(getTitle());
            return view;
        }
    }

    /**
     * An on/off row kept in a boolean preference.
     */
    private static class SwitchItem extends SettingItem {
        public SwitchItem(String title, String settingName) {
            super(title, TYPE_SWITCH, settingName);
        }

        @Override
        protected View inflateAndConfigureView(LayoutInflater layoutInflater) {
            // The switch state is read from the preference each time the row is inflated.
            View view = layoutInflater.inflate(R.layout.setting_switch, null);
            ((TextView) view.findViewById(R.id.settingTextView)).setText(getTitle());
            ((Switch) view.findViewById(R.id.settingSwitch)).setChecked(Utils.readBooleanPreference(getSettingName()));
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, parent, savedInstanceState);
        mSettingsListView = (ListView) v.findViewById(R.id.mainListView);
        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's view is passed along so a switch can be updated in place.
                itemSelected((SettingItem) parent.getItemAtPosition(position), view);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so rows reflect a login or location chosen elsewhere.
        reloadItems();
    }

    /**
     * Installs a fresh adapter over the rebuilt list instead of notifying the old one.
     */
    protected void reloadItems() {
        mItems.clear();
        buildItems(mItems);
        mSettingsListView.setAdapter(new SettingItemAdapter(getActivity(), mItems));
    }

    protected void buildItems(ArrayList<SettingItem> items) {
        items.add(new SettingItemSection("SKIP BACK"));
        // Both skip groups share titles and values but use different setting names. Choosing an
        // option in one therefore never changes the other.
        addGroup(items, SkipManager.skipBackIncrementSetting, SKIP_TITLES, SKIP_VALUES);
        items.add(new SettingItemSection("SKIP AHEAD"));
        addGroup(items, SkipManager.skipAheadIncrementSetting, SKIP_TITLES, SKIP_VALUES);
        items.add(new SettingItemSection("STREAMING"));
        items.add(new SwitchItem("High Quality", HIGH_QUALITY));
        items.add(new SettingItemSection("AUTO DOWNLOAD"));
        // The Wi-Fi switch is separate from this group, so it keeps its value when the count is
        // set to Off.
        addGroup(items, AUTO_DOWNLOAD_COUNT, AUTO_DOWNLOAD_TITLES, AUTO_DOWNLOAD_VALUES);
        items.add(new SwitchItem("Wi-Fi Only", AUTO_DOWNLOAD_WIFI_ONLY));
        items.add(new SettingItemSection("EPISODES"));
        items.add(new ActionItem("Download Location") {
            @Override
            void run() {
                startActivity(new Intent(getActivity(), SelectDownloadActivity.class));
            }
        });
        items.add(new ActionItem("Mark Episodes Played") {
            @Override
            void run() {
                showFragment(MarkPlayedFragment.newInstance(getAppDestId()));
            }
        });
    }

    /**
     * Adds one option row per title, each tied to settingName and to the value at the same index.
     * For example, the three skip titles add three rows holding SKIP_5, SKIP_10 and SKIP_30.
     */
    private void addGroup(ArrayList<SettingItem> items, String settingName, String[] titles, int[] values) {
        for (int i = 0; i < titles.length; i++) {
            items.add(new SettingItemGroupItem(titles[i], settingName, values[i]));
        }
    }

    private void itemSelected(SettingItem item, View view) {
        if (item instanceof SettingItemGroupItem) {
            // For example, tapping "10 Seconds" under SKIP AHEAD gives SKIP_10. The loop then
            // calls groupSelectedWithValue(SKIP_10) on the three SKIP AHEAD rows only, since the
            // SKIP BACK rows have another setting name.
            int value = ((SettingItemGroupItem) item).getValue();
            for (SettingItem other : mItems) {
                if (other instanceof SettingItemGroupItem && other.getSettingName().equals(item.getSettingName())) {
                    ((SettingItemGroupItem) other).groupSelectedWithValue(value);
                }
            }
            // Only the two skip settings notify SkipManager; an auto-download choice does not.
            if (item.getSettingName().equals(SkipManager.skipBackIncrementSetting)
                    || item.getSettingName().equals(SkipManager.skipAheadIncrementSetting)) {
                SkipManager.get().skipSettingChanged();
            }
        } else if (item instanceof SwitchItem) {
            // The new value is the stored preference inverted, not the switch's drawn state. The
            // clicked view's switch is then set to match.
            boolean on = !Utils.readBooleanPreference(item.getSettingName());
            Utils.saveBooleanPreference(on, item.getSettingName());
            ((Switch) view.findViewById(R.id.settingSwitch)).setChecked(on);
        } else if (item instanceof ActionItem) {
            ((ActionItem) item).run();
        }
    }

    /**
     * The single-show app's dest id, 0 in the catalog app.
     */
    protected long getAppDestId() {
        String appDestId = getString(R.string.app_dest_id);
        // An empty app_dest_id resource yields 0. A non-numeric one would make parseLong throw
        // NumberFormatException.
        return Utils.empty(appDestId) ? 0 : Long.parseLong(appDestId);
    }

    /**
     * Shows a sub-page in place of the settings; Back returns to them.
     */
    protected void showFragment(Fragment fragment) {
        // addToBackStack(null) is what lets Back pop the sub-page and show the settings again.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.listview_main;
    }
}
