/*
 * Tests episode downloads against a sample backend data file that AppHost serves. Tapping an
 * episode's download button queues a request with Robolectric's DownloadManager shadow, and
 * finish() plays the system's part by writing the file, setting the status and broadcasting
 * completion. The app then records the file on the episode, drops the download's row from its
 * table and lists the episode on the pager's downloads page. Auto-download tests add episodes to
 * the backend file with release(), set the network type and preferences, and run refresh(). Each
 * test gets its own data file and host, and stop() removes both.
 */
package tv.wizzard.podcastapp.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.idle;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.MainViews.SettingsFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.SelectDownloadActivity;
import tv.wizzard.podcastapp.Widgets.LibsynSmallDownloadButton;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/**
 * Downloads from the episode lists through the system DownloadManager (Robolectric's shadow, which
 * the test finishes as the system would), the Downloads page, and auto-download after a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private AppHost host;
    private File data;
    private Activity main;

    @Before
    public void start() throws Exception {
        // Each test gets its own sample data file, deleted in stop(), so edits made by release()
        // stay within one test.
        data = AppHost.sampleData(null, null);
        host = new AppHost(data);
        // Every media source reports a duration of 1,200,000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
        main = host.startApp();
    }

    @After
    public void stop() {
        host.stop();
        data.delete();
    }

    @Test
    public void downloadedEpisodesAreListedPlayedFromFileAndDeleted() throws Exception {
        // The first pager page must show all 24 sample episodes before rows are looked up by
        // title.
        ListView episodes = page(0, 24);
        row(episodes, "Sample Show 20 (audio)").findViewById(R.id.itemDownload).performClick();
        row(episodes, "Sample Show 16 (audio)").findViewById(R.id.itemDownload).performClick();
        idle();
        // Both clicks queued requests, and the table holds one row per unfinished download.
        assertEquals(2, downloadRows());

        // A running download reports its progress, and tapping its notification opens its episode
        long[] progress = new long[2];
        // The listener keeps only item 30020's figures, so the other download cannot overwrite
        // them.
        DownloadsManager.get().registerProgressListener((itemId, soFar, size) -> {
            if (itemId == 30020) { progress[0] = soFar; progress[1] = size; }
        });
        ShadowDownloadManager.ShadowRequest running = shadowOf(shadowDownloads().getRequest(requestId("30020.mp3")));
        // Marks the request running with 512 of 2048 bytes. Advancing the main looper by two
        // seconds lets the manager's timed progress reporting run and call the listener.
        running.setStatus(DownloadManager.STATUS_RUNNING);
        running.setBytesSoFar(512);
        running.setTotalSize(2048);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(512, progress[0]);
        assertEquals(2048, progress[1]);
        // A row that showed the progress, reused for an episode not downloading, shows the download icon.
        View reused = row(episodes, "Sample Show 20 (audio)");
        LibsynSmallDownloadButton button = reused.findViewById(R.id.itemDownload);
        // Feeds the button 30020's progress directly, then hands the same view to the adapter for
        // episode 24, which is not downloading. The drawable must be reset to the download icon
        // rather than left showing the old progress.
        button.onProgressReceived(30020, 512, 2048);
        episodes.getAdapter().getView(position(episodes, "Sample Show 24 (audio)"), reused, episodes);
        assertEquals(R.drawable.ic_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The notification-click broadcast carries 30020's request id, and the app must open the
        // episode pager on that item.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] { requestId("30020.mp3") }));
        idle();
        assertEquals(30020, detailStarted().getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0));

        // finish() copies the backend's media into each request's destination before broadcasting,
        // so the files exist when the app handles completion.
        finish("30020.mp3", DownloadManager.STATUS_SUCCESSFUL);
        finish("30016.mp3", DownloadManager.STATUS_SUCCESSFUL);
        File file20 = file(30020);
        File file16 = file(30016);
        // A downloaded file sits under getExternalDir for "7001" and "30020" and is named after
        // its media file.
        assertEquals(new File(Utils.getExternalDir("7001", "30020", false), "30020.mp3"), file20);
        assertTrue(file20.exists() && file16.exists());
        // Completed downloads leave the table, so it is empty again.
        assertEquals(0, downloadRows());

        // The Downloads page lists both; one plays from its file
        ListView downloads = page(2, 2);
        // Page index 2 is the downloads page, and page() also asserts that it shows exactly two
        // rows.
        int position = position(downloads, "Sample Show 16 (audio)");
        // Passes a real row view and its id; detailStarted() then skips any other recorded intents
        // to find the episode pager.
        downloads.performItemClick(downloads.getAdapter().getView(position, null, downloads), position, downloads.getItemIdAtPosition(position));
        Activity detail = Robolectric.buildActivity(ItemPagerActivity.class, detailStarted()).setup().get();
        idle();
        detail.findViewById(R.id.playImageButton).performClick();
        // Runs the playback service that the play button started; the player must use the local
        // file's URI, not the backend's.
        host.runServices();
        assertEquals(Uri.fromFile(file16), host.player.getPlaybackItem().getUri());
        assertTrue(host.player.isPlaying());

        // Deleting one (after the user agrees) removes its files and its row
        row(downloads, "Sample Show 20 (audio)").findViewById(R.id.itemDownload).performClick();
        idle();
        // On a downloaded row the download button opens a confirmation, and only its positive
        // button triggers removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both the file and its per-episode folder are gone and the downloaded mark is cleared,
        // while the other file stays. The downloads page then drops to one row.
        assertFalse(file20.exists() || file20.getParentFile().exists());
        assertNull(ItemManager.get().getItem(30020).getDownloaded());
        assertTrue(file16.exists());
        assertEquals(-1, position(page(2, 1), "Sample Show 20 (audio)"));
    }

    @Test
    public void failedDownloadLeavesEpisodeNotDownloaded() throws Exception {
        row(page(0, 24), "Sample Show 20 (audio)").findViewById(R.id.itemDownload).performClick();
        idle();
        // A failed status skips writing the file: the episode stays not downloaded, no folder is
        // left and the downloads page is empty.
        finish("30020.mp3", DownloadManager.STATUS_FAILED);
        assertNull(ItemManager.get().getItem(30020).getDownloaded());
        assertFalse(Utils.getExternalDir("7001", "30020", false).exists());
        assertEquals(0, downloadRows());
        page(2, 0);
    }

    @Test
    public void autoDownloadKeepsNewestUpToCountOnWifiOnly() throws Exception {
        // Keep one episode, and only on Wi-Fi, so the refresh over a mobile network must queue
        // nothing.
        Utils.saveIntPreference(1, SettingsFragment.AUTO_DOWNLOAD_COUNT);
        Utils.saveBooleanPreference(true, SettingsFragment.AUTO_DOWNLOAD_WIFI_ONLY);
        network(ConnectivityManager.TYPE_MOBILE);
        release(90001, "2099-01-01 09:00:00");
        release(90002, "2099-01-02 09:00:00");
        refresh();
        assertEquals(0, shadowDownloads().getRequestCount());

        network(ConnectivityManager.TYPE_WIFI);
        refresh();
        // On Wi-Fi only the newest release, 90002, is requested, because the count is one.
        assertEquals(1, shadowDownloads().getRequestCount());
        finish("90002.mp3", DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(file(90002).exists());

        // A newer episode takes the place of the one downloaded before
        release(90003, "2099-01-03 09:00:00");
        // Release 90003 is newer, so after its download the older 90002 file and folder are
        // removed; 90001 was never downloaded.
        refresh();
        finish("90003.mp3", DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(file(90003).exists());
        assertNull(ItemManager.get().getItem(90002).getDownloaded());
        assertFalse(Utils.getExternalDir("7001", "90002", false).exists());
        assertNull(ItemManager.get().getItem(90001).getDownloaded());
    }

    @Test
    public void autoDownloadDeletesPlayedWithDeletePlayedCount() throws Exception {
        // With the count saved as -2 both releases are downloaded. The test then marks 90001
        // played near its end and expects the next refresh to delete only that file.
        Utils.saveIntPreference(-2, SettingsFragment.AUTO_DOWNLOAD_COUNT);
        network(ConnectivityManager.TYPE_WIFI);
        release(90001, "2099-01-01 09:00:00");
        release(90002, "2099-01-02 09:00:00");
        refresh();
        finish("90001.mp3", DownloadManager.STATUS_SUCCESSFUL);
        finish("90002.mp3", DownloadManager.STATUS_SUCCESSFUL);
        File played = file(90001);

        Item item = ItemManager.get().getItem(90001);
        item.setPlayed(true);
        // Sets the played flag and a last-played position ten short of the duration, and saves
        // both with updateItem before the refresh.
        item.setLastPlayed(item.getDuration() - 10);
        ItemManager.get().updateItem(item);
        refresh();
        assertFalse(played.exists());
        assertNull(ItemManager.get().getItem(90001).getDownloaded());
        assertTrue(file(90002).exists());
    }

    /** A device with a second storage volume (Robolectric's context has one). */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Creates the second folder beside the app's own external folder so it exists as a
            // real directory, and returns it after the app's own.
            File second = new File(getExternalFilesDir(type).getParentFile(), "sdcard1");
            second.mkdirs();
            return new File[] { getExternalFilesDir(type), second };
        }
    }

    @Test
    @Config(shadows = TwoVolumes.class)
    public void downloadsGoToTheLocationChosenInSettings() throws Exception {
        // Confirms the shadow is active: the app sees two external folders.
        File[] dirs = host.app.getExternalFilesDirs(null);
        assertEquals(2, dirs.length);
        AppHost.openDrawerEntry(main, R.string.title_settings_view);
        // click() lays the settings list out itself, so its rows exist to be matched.
        click((ListView) main.findViewById(R.id.fragmentContainer).findViewById(R.id.mainListView), "Download Location");
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(new ComponentName(host.app, SelectDownloadActivity.class), intent.getComponent());
        Activity select = Robolectric.buildActivity(SelectDownloadActivity.class, intent).setup().get();
        // Picking Alternate 1 selects the second folder, dirs[1].
        click((ListView) select.findViewById(R.id.mainListView), "Alternate 1");
        ((ListView) main.findViewById(R.id.navigationDrawer)).performItemClick(null, 0, 0);
        idle();

        // Selecting the first drawer entry just before brings back the episode pager that page()
        // reads.
        row(page(0, 24), "Sample Show 20 (audio)").findViewById(R.id.itemDownload).performClick();
        idle();
        finish("30020.mp3", DownloadManager.STATUS_SUCCESSFUL);
        // The file lands under the chosen folder as 7001/30020/30020.mp3; absolute forms are
        // compared because either path may be relative.
        assertEquals(new File(dirs[1], "7001/30020/30020.mp3").getAbsoluteFile(), file(30020).getAbsoluteFile());
        assertTrue(file(30020).exists());
    }

    /** Clicks the settings row whose title starts with title. */
    private void click(ListView list, String title) {
        // Measures and lays the list out at 1080 by 4000 pixels so it has child views. Only rows
        // that fit in that height are searched, and a missing title throws AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.settingTextView);
            if (text != null && text.getText().toString().startsWith(title)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The page of the episode pager, once its list shows count rows. */
    private ListView page(int position, int count) throws Exception {
        // Switches the pager, then waits up to 100 rounds of 100 ms for the page's list to get an
        // adapter with count rows, since its data may not be ready after one idle; the count is
        // asserted after the wait.
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        idle();
        ListView list = ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(position)
                .getView().findViewById(R.id.elemList);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private int position(ListView list, String title) {
        // Compares each row's itemTitle by content and returns the first match, or -1 when no row
        // has that title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((TextView) row(list, i).findViewById(R.id.itemTitle)).getText())) return i;
        }
        return -1;
    }

    private View row(ListView list, int position) {
        // Builds a fresh view with nothing to recycle, so each call shows the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    private View row(ListView list, String title) {
        return row(list, position(list, title));
    }

    private Intent detailStarted() {
        Intent intent;
        // Drains recorded started-activity intents in order until one targets ItemPagerActivity,
        // and fails if none is left. The skipped intents are consumed, so later callers cannot see
        // them.
        while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
            if (new ComponentName(host.app, ItemPagerActivity.class).equals(intent.getComponent())) return intent;
        }
        throw new AssertionError("no episode opened");
    }

    private ShadowDownloadManager shadowDownloads() {
        // Returns the shadow of the application's DownloadManager, which records each queued
        // request by id.
        return shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private long requestId(String name) {
        // Looks up request ids 0 to 49 and matches on the media path "/media/" plus the name, so a
        // request with an id past 49 is not found.
        for (long id = 0; id < 50; id++) {
            DownloadManager.Request request = shadowDownloads().getRequest(id);
            if (request != null && shadowOf(request).getUri().getPath().equals("/media/" + name)) return id;
        }
        throw new AssertionError("no download of " + name);
    }

    /** Finishes a download as the system would: the file written, the status set, the broadcast sent. */
    private void finish(String name, int status) throws Exception {
        long id = requestId(name);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads().getRequest(id));
        // Only a successful download writes a file, read from the request's URI into its
        // destination path. This happens before the status is set and the broadcast is sent, so
        // the app's completion handling finds the file.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream();
                 FileOutputStream out = new FileOutputStream(request.getDestination().getPath())) {
                in.transferTo(out);
            }
        }
        request.setStatus(status);
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idles so the completion broadcast is handled before the caller checks results.
        idle();
    }

    private int downloadRows() {
        // Counts the rows, then closes the cursor.
        Cursor cursor = PodcastAppDatabaseHelper.get().queryAllDownloads();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private File file(long itemId) {
        Item item = ItemManager.get().getItem(itemId);
        // Fails when the episode has no downloaded mark; otherwise its playback URI points at the
        // local file, whose path is returned.
        assertNotNull(item.getDownloaded());
        return new File(item.getPlaybackUri().getPath());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one, which the Wi-Fi-only
        // auto-download setting is tested against.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Adds an audio episode to the show on the backend. */
    private void release(long itemId, String date) throws Exception {
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Inserts the new item as the first element of the first "items" array. The bracket is
        // escaped so the regex matches it literally, and the trailing comma needs at least one
        // existing element after it. The item is titled "New " plus its id, with audio class and a
        // duration of 600.
        json = json.replaceFirst("\"items\": \\[", "\"items\": [\n{\"item_id\": " + itemId + ", \"item_title\": \"New " + itemId
                + "\", \"item_body\": \"New.\", \"release_date\": \"" + date + "\", \"file_class\": \"audio\", \"duration\": 600},");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The episode list's Refresh menu. */
    private void refresh() {
        // Clicks the episode list's refresh item, then runs the services it started so the fetch
        // happens and any auto-download requests are queued before returning.
        shadowOf(main).clickMenuItem(Menu.FIRST + 100);
        host.runServices();
    }
}
