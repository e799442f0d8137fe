package tv.wizzard.podcastapp.MainViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.SelectDownloadActivity;
import tv.wizzard.podcastapp.Views.SettingItem;

/** The settings page from the app's start: each row changes what its reader reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;
    private Activity activity;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.runServices();
        ListView drawer = activity.findViewById(R.id.navigationDrawer);
        for (int i = 0; i < MainMenuManager.get().getNumberMenus(); i++) {
            if (activity.getString(R.string.title_settings_view).contentEquals(MainMenuManager.get().getMenuTitleForPosition(i)))
                drawer.performItemClick(null, i, i);
        }
        idle();
    }

    @After
    public void stop() {
        host.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the n-th row (from 0) titled title in the list shown in the activity's page. */
    static void tap(Activity activity, String title, int nth) {
        ListView list = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.mainListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((SettingItem) list.getItemAtPosition(i)).getTitle()) && nth-- == 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void skipStreamingAndAutoDownloadRows() {
        tap(activity, "10 Seconds", 0);
        tap(activity, "30 Seconds", 1);
        assertEquals(10, SkipManager.get().getBackInterval());
        assertEquals(R.drawable.ic_icons_last10, SkipManager.get().getBackImageResource());
        assertEquals(30, SkipManager.get().getAheadInterval());
        assertEquals(R.drawable.ic_icons_next30, SkipManager.get().getAheadImageResource());

        Item item = ItemManager.get().getItem(30020);
        assertTrue(item.getPlaybackUri().toString().endsWith("/media/30020-low.mp3"));
        tap(activity, "High Quality", 0);
        assertTrue(item.getPlaybackUri().toString().endsWith("/media/30020.mp3"));

        tap(activity, "Latest 3 Episodes", 0);
        assertEquals(3, SettingsFragment.getAutoDownloadCount());
        assertFalse(SettingsFragment.AutoDownloadWifiOnly());
        tap(activity, "Wi-Fi Only", 0);
        assertTrue(SettingsFragment.AutoDownloadWifiOnly());
    }

    /** A device with a memory card besides its own storage. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowCardContext extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File own = getExternalFilesDir(type);
            return new File[] { own, new File(own.getParentFile(), "card") };
        }
    }

    @Test
    @Config(shadows = ShadowCardContext.class)
    public void downloadLocationRowPicksTheDownloadFolder() {
        tap(activity, "Download Location", 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(SelectDownloadActivity.class, intent).setup().get();
        assertEquals(activity.getExternalFilesDir(null), Utils.getExternalDir(null, null, false));
        tap(select, "Alternate 1   (0 B Available)", 0);
        assertEquals(activity.getExternalFilesDirs(null)[1], Utils.getExternalDir(null, null, false));
    }

    @Test
    public void markPlayedUpToDate() {
        tap(activity, "Mark Episodes Played", 0);
        tap(activity, "Released up to", 0);
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        dialog.updateDate(2024, 4, 21);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.markPlayedButton).performClick();
        idle();
        for (long id = 30001; id <= 30024; id++) {
            Item item = ItemManager.get().getItem(id);
            assertEquals("episode " + id, id <= 30018, item.isPlayed());
        }
        assertEquals("18 episodes marked as played.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    }
}
