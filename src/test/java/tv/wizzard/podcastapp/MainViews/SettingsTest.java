/*
 * Starts the app and opens its settings page before each test, and stops the host after it. Each
 * test taps rows by title through AppHost.tapSetting and checks what depends on them: SkipManager
 * intervals and icons, an episode's playback URI, SettingsFragment's auto-download getters,
 * Utils.getExternalDir and the mark-played dialog. ShadowCardContext adds a second storage folder
 * for the one test that picks a download location.
 */
package tv.wizzard.podcastapp.MainViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.idle;
import static tv.wizzard.podcastapp.AppHost.tapSetting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.SelectDownloadActivity;
import tv.wizzard.podcastapp.Views.SettingItem;
import tv.wizzard.podcastapp.Views.SettingItemAdapter;
import tv.wizzard.podcastapp.Views.SettingItemStringGroupItem;

/** The settings page from the app's start: each row changes what its reader reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;
    private Activity activity;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        activity = host.startApp();
        // Every test starts on the settings page, so its rows can be tapped by title directly.
        AppHost.openDrawerEntry(activity, R.string.title_settings_view);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void skipStreamingAndAutoDownloadRows() {
        tapSetting(activity, "10 Seconds", 0);
        tapSetting(activity, "30 Seconds", 1);
        // The first tap sets the back interval and the second the ahead interval, and each comes
        // with a matching icon resource.
        assertEquals(10, SkipManager.get().getBackInterval());
        assertEquals(R.drawable.ic_icons_last10, SkipManager.get().getBackImageResource());
        assertEquals(30, SkipManager.get().getAheadInterval());
        assertEquals(R.drawable.ic_icons_next30, SkipManager.get().getAheadImageResource());

        // The same Item object is read before and after the quality tap, so its playback URI is
        // worked out from the setting at call time, not fixed when the item was loaded.
        Item item = ItemManager.get().getItem(30020);
        assertTrue(item.getPlaybackUri().toString().endsWith("/media/30020-low.mp3"));
        tapSetting(activity, "High Quality", 0);
        assertTrue(item.getPlaybackUri().toString().endsWith("/media/30020.mp3"));

        tapSetting(activity, "Latest 3 Episodes", 0);
        assertEquals(3, SettingsFragment.getAutoDownloadCount());
        // Wi-Fi only stays off until its own row is tapped; choosing a download count does not
        // turn it on.
        assertFalse(SettingsFragment.isAutoDownloadWifiOnly());
        tapSetting(activity, "Wi-Fi Only", 0);
        assertTrue(SettingsFragment.isAutoDownloadWifiOnly());
    }

    /** A device with a memory card besides its own storage. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowCardContext extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // isInAndroidSdk = false lets Robolectric shadow ContextImpl, a class outside the
            // public SDK. The second entry is a sibling "card" folder next to the app's own
            // external files folder, and it is not created on disk.
            File own = getExternalFilesDir(type);
            return new File[] { own, new File(own.getParentFile(), "card") };
        }
    }

    @Test
    @Config(shadows = ShadowCardContext.class)
    public void downloadLocationRowPicksTheDownloadFolder() {
        tapSetting(activity, "Download Location", 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(SelectDownloadActivity.class, intent).setup().get();
        // Before any choice, the external folder resolves to the app's own one.
        assertEquals(activity.getExternalFilesDir(null), Utils.getExternalDir(null, null, false));
        tapSetting(select, "Alternate 1   (0 B Available)", 0);
        // Tapping the second row stores that choice, so the folder now resolves to the card entry.
        assertEquals(activity.getExternalFilesDirs(null)[1], Utils.getExternalDir(null, null, false));
    }

    @Test
    public void adjacentStringGroupsEachDefaultToTheirFirstValue() {
        // Only constructing the adapter is needed: the test expects it to write each unset group
        // key's first value. The two groups sit next to each other yet keep separate keys, so
        // groupTwo defaults to card rather than cloud, and groupOne is unaffected.
        new SettingItemAdapter(activity, new ArrayList<SettingItem>(Arrays.asList(
                new SettingItemStringGroupItem("Phone", "groupOne", "phone", null),
                new SettingItemStringGroupItem("Card", "groupTwo", "card", null),
                new SettingItemStringGroupItem("Cloud", "groupTwo", "cloud", null))));
        assertEquals("phone", Utils.readStringPreference("groupOne"));
        assertEquals("card", Utils.readStringPreference("groupTwo"));
    }

    @Test
    public void markPlayedUpToDate() {
        tapSetting(activity, "Mark Episodes Played", 0);
        tapSetting(activity, "Released up to", 0);
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // Month index 4 is May, since DatePicker months start at zero.
        dialog.updateDate(2024, 4, 21);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.markPlayedButton).performClick();
        idle();
        // Episodes 30001 to 30018, 18 of them, must be played and 30019 to 30024 must not.
        for (long id = 30001; id <= 30024; id++) {
            Item item = ItemManager.get().getItem(id);
            assertEquals("episode " + id, id <= 30018, item.isPlayed());
        }
        // The dialog's count is the 18 episodes checked above.
        assertEquals("18 episodes marked as played.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    }
}
