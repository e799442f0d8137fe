/*
 * Tests the single-show app from a cold start. start builds MainActivity over an AppHost and then
 * runs the queued sync services, after which tests read the drawer, the pager's pages and their
 * episode lists. idle alternates draining the main looper with short sleeps, so results from other
 * threads can post back before anything is read; page, rows and refresh all depend on it. Several
 * tests rewrite the data file and call refresh, which fires the refresh menu item and reruns the
 * services, to check what a second sync adds, renames, removes or hides.
 */
package tv.wizzard.podcastapp.MainViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Network.AlertNotificationHelper;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynSearchView;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/** The single-show app from its start: sync, drawer, the episode pages, search, re-sync, messages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The drawer entries in order for the sample show; the second-sync test expects this list
     * minus Categories.
     */
    private static final List<String> MENUS = Arrays.asList("Episodes", "Categories", "Alerts", "Extras", "Share",
            "Contact", "Alarm Clock", "Settings");
    private AppHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(File data) throws Exception {
        host = new AppHost(data);
        // The activity is set up before runServices, so the first sync runs with the screen
        // already created.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.runServices();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Four rounds of looper idle plus a 50 ms sleep, about 200 ms in all, give background loaders
     * time to deliver; the last idle runs whatever they posted during the final sleep.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> menus() {
        ListView drawer = activity.findViewById(R.id.navigationDrawer);
        List<String> titles = new ArrayList<>();
        // Drawer titles come from each adapter item's toString.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) titles.add(drawer.getAdapter().getItem(i).toString());
        return titles;
    }

    private Fragment page(int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting the page and idling lets the state pager adapter create its fragment, which
        // getRegisteredFragment then returns for that position.
        pager.setCurrentItem(position);
        idle();
        return ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(position);
    }

    /** The titles in a page's episode list, once its loader has delivered. */
    private List<String> rows(int position) throws InterruptedException {
        ListView list = page(position).getView().findViewById(R.id.elemList);
        // A second idle lets the list's loader deliver its cursor after the page is created.
        idle();
        List<String> titles = new ArrayList<>();
        // A null adapter ends the loop at once, so a page whose loader has not delivered reads as
        // no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh from the adapter and reads its itemTitle text.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemTitle)).getText().toString());
        }
        return titles;
    }

    private void refresh() throws InterruptedException {
        // Fires the options item with id Menu.FIRST + 100, runs the services the click queued,
        // then idles so the pages reload.
        shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 100);
        host.runServices();
        idle();
    }

    private static String edit(String text, String from, String to) {
        // Asserts that the text is present so that an edit which matches nothing fails instead of
        // passing silently; the message names the missing text.
        assertTrue(from, text.contains(from));
        return text.replace(from, to);
    }

    @Test
    public void startShowsTheShowsMenuAndEpisodes() throws Exception {
        start(AppHost.SAMPLE_DATA);
        idle();
        assertEquals(MENUS, menus());
        List<String> episodes = rows(0);
        // The list is newest first: episode 24 at row 0 and episode 1 at row 23.
        assertEquals(24, episodes.size());
        assertEquals("Sample Show 24 (audio)", episodes.get(0));
        assertEquals("Sample Show 1 (pdf)", episodes.get(23));
        // The screen's background is the show's top bar image.
        assertEquals(activity.getString(R.string.backend_url) + "images/topbar-1001.png", BgImageManager.get().getBgUrl());
    }

    @Test
    public void favoritesAndDownloadsListOnlyStarredAndDownloadedEpisodes() throws Exception {
        start(AppHost.SAMPLE_DATA);
        ListView list = page(0).getView().findViewById(R.id.elemList);
        // Row 1 is episode 23 because the list is newest first; clicking its star makes it a
        // favorite.
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemStar).performClick();
        Item item = ItemManager.get().getItem(30020);
        // Marking 30020 downloaded needs a stored path; the DB_ITEM_UPDATED broadcast makes the
        // open lists reload.
        item.setDownloaded("1001/30020/30020.mp3");
        ItemManager.get().updateItem(item);
        new LibsynBroadcast(activity).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED");
        // Page 1 lists only starred episodes and page 2 only downloaded ones, while page 0 keeps
        // all 24.
        assertEquals(Arrays.asList("Sample Show 23 (video)"), rows(1));
        assertEquals(Arrays.asList("Sample Show 20 (audio)"), rows(2));
        assertEquals(24, rows(0).size());
    }

    @Test
    public void searchScopeAndTextNarrowTheList() throws Exception {
        start(AppHost.SAMPLE_DATA);
        LibsynSearchView search = page(0).getView().findViewById(R.id.searchView);
        // The Audio scope leaves every fourth episode from 24 down: 24, 20, 16, 12, 8, 4.
        scope(search, "Audio").performClick();
        assertEquals(Arrays.asList("Sample Show 24 (audio)", "Sample Show 20 (audio)", "Sample Show 16 (audio)",
                "Sample Show 12 (audio)", "Sample Show 8 (audio)", "Sample Show 4 (audio)"), rows(0));
        // Within Audio, the text "Show 1" matches 16 and 12 only.
        search.setText("Show 1");
        assertEquals(Arrays.asList("Sample Show 16 (audio)", "Sample Show 12 (audio)"), rows(0));

        // Turned off on the second page of scopes, the search goes back to All.
        scope(search, "More ...").performClick();
        // Nothing has been played, so the Played scope lists nothing.
        scope(search, "Played").performClick();
        assertEquals(Arrays.asList(), rows(0));
        // Disabling the search resets the scope to All and restores the full list.
        search.setEnabled(false);
        assertTrue(scope(search, "All").isChecked());
        assertEquals(24, rows(0).size());
    }

    /** The scope bar's shown button titled title. */
    private static RadioButton scope(LibsynSearchView search, String title) {
        // Buttons not shown are skipped, so a title is found only on the scope page currently
        // visible; no match throws an AssertionError.
        android.view.ViewGroup bar = search.findViewById(R.id.search_scope);
        for (int i = 0; i < bar.getChildCount(); i++) {
            RadioButton rb = (RadioButton) bar.getChildAt(i);
            if (rb.getVisibility() == android.view.View.VISIBLE && rb.getText().toString().equals(title)) return rb;
        }
        throw new AssertionError("no scope " + title);
    }

    @Test
    public void aNewTopBarImageFromASyncBecomesTheBackground() throws Exception {
        File data = AppHost.sampleData(null, null);
        start(data);
        // edit fails the test if the sample no longer names that image, then the refresh must
        // bring the new URL into BgImageManager.
        Files.writeString(data.toPath(), edit(Files.readString(data.toPath()), "images/topbar-1001.png", "images/topbar-1001-new.png"));
        refresh();
        assertEquals(activity.getString(R.string.backend_url) + "images/topbar-1001-new.png", BgImageManager.get().getBgUrl());
    }

    @Test
    public void secondSyncAddsUpdatesAndRemovesEpisodesAndShrinksTheMenu() throws Exception {
        // Works on a temporary copy, so the edits below leave the shared sample file untouched.
        File data = File.createTempFile("sample", ".json");
        String text = new String(Files.readAllBytes(AppHost.SAMPLE_DATA.toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
        start(data);
        ListView list = page(0).getView().findViewById(R.id.elemList);
        // Stars episode 24, the top row, so the renamed episode can be checked on the favorites
        // page afterwards.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemStar).performClick();

        text = edit(text, "\"Sample Show 24 (audio)\"", "\"Sample Show 24 (audio, revised)\"");
        // Inserts episode 30025 just before 30024 with a release date that sorts it first.
        text = edit(text, "{\"item_id\": 30024,", "{\"item_id\": 30025, \"item_title\": \"Sample Show 25 (audio)\", "
                + "\"release_date\": \"2024-06-03 09:00:00\", \"file_class\": \"audio\"},\n{\"item_id\": 30024,");
        // Marks 30002 deleted so the sync removes it.
        text = edit(text, "{\"item_id\": 30002,", "{\"item_id\": 30002, \"deleted\": \"2024-06-02 09:00:00\",");
        // Removes the whole 30010 line together with the whitespace and newline before it, so the
        // episode vanishes from the feed.
        text = text.replaceAll("\\s*\\{\"item_id\": 30010,[^\n]*", "");
        // Turning categories_state off should drop the Categories drawer entry.
        text = edit(text, "\"premium\",\n      \"categories_state\": \"enabled\"", "\"premium\",\n      \"categories_state\": \"off\"");
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Sync marks have whole seconds: an episode counts as unseen only if stamped in an earlier second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        refresh();

        List<String> episodes = rows(0);
        // 24 episodes plus 30025, minus 30002 and 30010, gives 23.
        assertEquals(episodes.toString(), 23, episodes.size());
        assertEquals(Arrays.asList("Sample Show 25 (audio)", "Sample Show 24 (audio, revised)"), episodes.subList(0, 2));
        assertFalse(episodes.contains("Sample Show 10 (text)") || episodes.contains("Sample Show 2 (text)"));
        // The star survives the rename, so the favorites page shows the revised title.
        assertEquals(Arrays.asList("Sample Show 24 (audio, revised)"), rows(1));
        assertFalse(menus().contains("Categories"));
        // Only Categories is dropped, leaving seven entries.
        assertEquals(MENUS.size() - 1, menus().size());
        data.delete();
    }

    @Test
    public void unreachableBackendLeavesTheStoredEpisodes() throws Exception {
        start(AppHost.SAMPLE_DATA);
        // With the backend stopped the refresh sync fails, and the stored menu and 24 episodes
        // must remain.
        host.backend.stop();
        refresh();
        assertEquals(MENUS, menus());
        assertEquals(24, rows(0).size());
    }

    @Test
    public void systemMessageShowsADialogThatMayDismissItself() throws Exception {
        start(AppHost.SAMPLE_DATA);
        Bundle b = new Bundle();
        b.putString("title", "Heads up");
        b.putString("message", "Downloads are paused");
        // autoDismiss asks the dialog to close itself after showing.
        b.putBoolean("autoDismiss", true);
        new LibsynBroadcast(activity).sendBroadcast(LibsynActionBarActivity.SYSTEM_MESSAGE, b);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Heads up", shadowOf(dialog).getTitle().toString());
        assertEquals("Downloads are paused", shadowOf(dialog).getMessage().toString());
        // Advancing the main looper by two seconds runs the dismiss that autoDismiss scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertNotificationOpensTheAlertsPageInTheRunningActivity() throws Exception {
        start(AppHost.SAMPLE_DATA);
        // Posts the alert notification and takes the intent saved in its content PendingIntent.
        new AlertNotificationHelper().createNotification("The Sample Show", "New episode out now");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // The target activity is singleTop, so the intent goes to the running activity through
        // newIntent instead of starting a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                activity.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        controller.newIntent(intent);
        idle();
        assertEquals("Alerts", activity.getTitle().toString());
    }

    @Test
    public void imageViewLoadsResizedImageOrShowsPlaceholderOnFailure() throws Exception {
        start(AppHost.SAMPLE_DATA);
        // Strips trailing slashes so that appending "/images/..." yields exactly one slash.
        String base = activity.getString(R.string.backend_url).replaceAll("/+$", "");
        LibsynImageView ok = new LibsynImageView(activity);
        LibsynImageView bad = new LibsynImageView(activity);
        // Arguments are the URL, a 32 by 16 target size, the drawable shown while loading and the
        // drawable shown on failure, as the assertions below check.
        ok.imageLoadUrl(activity, base + "/images/show-1001.png", 32, 16, R.drawable.ic_launcher, R.drawable.ic_icon_share);
        bad.imageLoadUrl(activity, base + "/images/none.gif", 32, 16, R.drawable.ic_launcher, R.drawable.ic_icon_share);
        // The placeholder is set at once; the download finishes later.
        assertEquals(R.drawable.ic_launcher, shadowOf(ok.getDrawable()).getCreatedFromResId());
        // Up to 40 rounds of idle, about 200 ms each, until both views have left the placeholder.
        for (int i = 0; i < 40 && (shadowOf(ok.getDrawable()).getCreatedFromResId() == R.drawable.ic_launcher
                || shadowOf(bad.getDrawable()).getCreatedFromResId() == R.drawable.ic_launcher); i++) idle();
        Bitmap bitmap = ((BitmapDrawable) ok.getDrawable()).getBitmap();
        // The loaded bitmap is scaled to the requested 32 by 16.
        assertEquals(32, bitmap.getWidth());
        assertEquals(16, bitmap.getHeight());
        assertEquals(R.drawable.ic_icon_share, shadowOf(bad.getDrawable()).getCreatedFromResId());
    }
}
