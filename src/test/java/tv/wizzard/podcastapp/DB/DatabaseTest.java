/*
 * Tests the single-show app's database through its managers: a new database seeded at launch and
 * filled by the first sync, an upgrade from a hand-written version 12 file, the rebuild of a
 * version too old to upgrade on the main thread and on a worker, step-by-step show migrations,
 * upserts keyed by server id, and item queries for each ListDescriptor type, scope, search,
 * next-item lookup and user playlist. setUp's AppHost closes the helper singleton so each test
 * opens its own file, and tearDown clears the singletons. oldDatabase and version12 write the file
 * before any manager opens it; the catalog test reuses them.
 */
package tv.wizzard.podcastapp.DB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.PlaylistOrderManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Utils.Utils;

/** The database as the single-show app opens, upgrades, fills and reads it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void newDatabaseSeedsShowPlaylistsAndTakesTheSync() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        host.runServices();

        Playlist starred = PlaylistManager.get().getStarredPlaylist(1001);
        Playlist downloaded = PlaylistManager.get().getDownloadedPlaylist(1001);
        // In the single-show app the seeded playlists' ids are saved as the LibsynStarPlaylist and
        // LibsynDownloadPlaylist preferences.
        assertEquals(Utils.readLongPreference("LibsynStarPlaylist"), starred.getId());
        assertEquals(Utils.readLongPreference("LibsynDownloadPlaylist"), downloaded.getId());
        assertEquals("The Sample Show", ShowManager.get().getShow(1001).getTitle());
        // 30024 is the first row of show 1001's episode list after the sync.
        assertEquals(30024L, (long) ids(new ListDescriptor(ListDescriptor.TYPE_EPISODES, 1001)).get(0));

        Item item = ItemManager.get().getItem(30020);
        item.setStar(true);
        ItemManager.get().updateItem(item);
        // setStar and updateItem change only the row; this rebuilds the playlist orders at once
        // instead of waiting for the delayed rebuild.
        PlaylistManager.get().determineAllPlaylistNow();
        assertNotNull(PlaylistOrderManager.get().getPlaylistOrderByItemIdAndList(30020, starred.getId()));
        // The item is starred but not downloaded, so it joins only the starred playlist.
        assertNull(PlaylistOrderManager.get().getPlaylistOrderByItemIdAndList(30020, downloaded.getId()));
    }

    @Test
    public void upgradeFromVersion12KeepsShowsAndItemsAndMovesDownloads() throws Exception {
        // The tables are written before any manager touches the helper; ItemManager.get() below is
        // what opens and upgrades the file.
        SQLiteDatabase db = version12(host);
        db.execSQL("INSERT INTO shows (dest_id, app_id, title, archives_state, install_position) VALUES (1001, '7001', 'Old Show', 'premium', 1)");
        db.execSQL("INSERT INTO episodes (item_id, destination, title, url, file_class, is_starred, release_date, release_timestamp,"
                + " last_played_pos, low_url, update_timestamp, is_played, sort_date, star_sort_date)"
                + " VALUES (30020, 1001, 'Old Episode', 'http://h/media/Ep%201.mp3?t=1', 'audio', 1, '2014-01-01', 1388534400,"
                + " 75, 'http://h/low.mp3', 1388534400, 0, 1388534400, 1388534400)");
        db.close();
        // The old layout keeps a download under the app id, named after the URL path with the
        // query dropped: "Ep%201.mp3".
        File legacy = new File(Environment.getExternalStorageDirectory(), "7001/Ep%201.mp3");
        legacy.getParentFile().mkdirs();
        new FileOutputStream(legacy).close();

        Item item = ItemManager.get().getItem(30020);
        assertEquals("Old Episode", item.getTitle());
        assertTrue(item.isStar());
        assertEquals(75, item.getLastPlayed());
        // The upgrade fills the comment URL that version 12 lacks with an empty string.
        assertEquals("", item.getCommentUrl());
        // The new path is app id / item id / name, and the encoded space is rewritten:
        // "Ep%201.mp3" becomes "Ep_1.mp3".
        assertEquals("7001/30020/Ep_1.mp3", item.getDownloaded());
        assertTrue(new File(Utils.getExternalDir("7001", "30020", false), "Ep_1.mp3").exists());
        // The file is moved, not copied.
        assertFalse(legacy.exists());
        Show show = ShowManager.get().getShow(1001);
        assertEquals("Old Show", show.getTitle());
        assertEquals(1, show.getInstallPosition());

        // the app's start and sync then write into the upgraded tables, keeping what the user did
        Robolectric.buildActivity(MainActivity.class).setup();
        host.runServices();
        // The sync overwrites server fields such as titles, while the star and the download
        // survive, as the two list checks show.
        assertEquals("The Sample Show", ShowManager.get().getShow(1001).getTitle());
        assertEquals("Sample Show 20 (audio)", ItemManager.get().getItem(30020).getTitle());
        assertEquals(Arrays.asList(30020L), ids(new ListDescriptor(ListDescriptor.TYPE_FAVORITES, 1001)));
        assertEquals(Arrays.asList(30020L), ids(new ListDescriptor(ListDescriptor.TYPE_DOWNLOADS, 1001)));
    }

    @Test
    public void tooOldDatabaseIsRebuiltSeededAndTheUserTold() throws Exception {
        // Version 7 is below what the helper can upgrade, and the file holds just a bare episodes
        // table.
        SQLiteDatabase db = oldDatabase(host, 7);
        db.execSQL("CREATE TABLE episodes (_id INTEGER PRIMARY KEY, item_id INTEGER)");
        db.execSQL("INSERT INTO episodes (item_id) VALUES (30000)");
        db.close();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling for 5 s of looper time lets the posted notice run and show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Unable to upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The old rows are dropped with the rebuilt tables, and the new ones are seeded again.
        assertNull(ItemManager.get().getItem(30000));
        assertNotNull(PlaylistManager.get().getStarredPlaylist(1001));
    }

    @Test
    public void tooOldDatabaseFirstOpenedByAWorkerIsRebuiltAndTheUserTold() throws Exception {
        oldDatabase(host, 7).close();
        // A one-slot array carries a throwable out of the lambda to the test thread.
        Throwable[] error = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                ItemManager.get().getItem(30000);
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        worker.start();
        // Join before asserting, so error[0] and the rebuilt database are final.
        worker.join();
        assertNull(error[0]);
        assertNotNull(PlaylistManager.get().getStarredPlaylist(1001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // When the file is first opened off the main thread, the notice is found among the app's
        // broadcast intents, carrying the title as an extra.
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "Unable to upgrade".equals(i.getStringExtra("title"))));
    }

    @Test
    public void showMigrationsKeepTheColumnsThatTheOldTableHas() {
        // A null path makes an in-memory database, apart from the helper and its file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The table starts with every column these migrations do not add.
        db.execSQL("CREATE TABLE shows (_id INTEGER PRIMARY KEY, dest_id, app_id, title, phone, twitter, website, facebook,"
                + " email, archives_state, url, selected_position, thumbnail, last_updated, splash_url, icon_url, bg_url,"
                + " position, install_position, product_id, purchase_request_id)");
        db.execSQL("INSERT INTO shows (dest_id, app_id) VALUES (1001, '7001')");
        ShowMigrateDb.migrateToVersion9(db);
        // Values are written after each step, so the next step must carry them over.
        db.execSQL("UPDATE shows SET cutoff_date = 1388534400, last_search_term = 'news'");
        ShowMigrateDb.migrateToVersion10(db);
        db.execSQL("UPDATE shows SET wallpaper_url = 'w.png', pdf_url = 'guide.pdf', bonus_url = 'extra.mp3'");
        ShowMigrateDb.migrateToVersion12(db);
        Cursor c = db.rawQuery("SELECT cutoff_date, last_search_term, wallpaper_url, pdf_url, bonus_url, troubleshooting_url FROM shows", null);
        c.moveToFirst();
        // cutoff_date comes back as text through getString, and troubleshooting_url, added by the
        // version 12 step, defaults to "".
        assertEquals(Arrays.asList("1388534400", "news", "w.png", "guide.pdf", "extra.mp3", ""),
                Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        c.close();
        db.close();
    }

    @Test
    public void itemAndShowUpsertsKeepOneRowPerServerId() {
        Show show = new Show(1001);
        show.setAppId("7001");
        show.setTitle("First");
        long rowId = ShowManager.get().updateShow(show);
        show = new Show(1001);
        show.setAppId("7001");
        show.setTitle("Sample Show");
        show.setInstallPosition(1);
        // A second save with the same dest_id updates the existing row and returns the same row
        // id.
        assertEquals(rowId, ShowManager.get().updateShow(show));
        assertEquals("Sample Show", ShowManager.get().getShow(1001).getTitle());
        // queryMyShows matches "sample" against "Sample Show" regardless of case, and only shows
        // with a positive install position.
        assertEquals(1, count(ShowManager.get().queryMyShows("sample")));
        ShowManager.get().updateInstallPosition(1001, -1);
        // Install position -1 takes the show out of My Shows, so even the empty term finds
        // nothing.
        assertEquals(0, count(ShowManager.get().queryMyShows("")));

        long itemRow = ItemManager.get().updateItem(item(1, 1001, "audio", 100));
        Item changed = item(1, 1001, "video", 100);
        // Items upsert on item id in the same way: one row, with the newer file class.
        assertEquals(itemRow, ItemManager.get().updateItem(changed));
        assertEquals("video", ItemManager.get().getItem(1).getFileClass());
        assertEquals(1, ItemManager.get().getItemCount(1001));
        // Returns true because a row for item 1 was updated.
        assertTrue(ItemManager.get().updateProgressField(1, 42));
        assertEquals(42, ItemManager.get().getItem(1).getLastPlayed());
        assertTrue(ItemManager.get().removeItem(1));
        assertNull(ItemManager.get().getItem(1));
        // The row is already gone, so the removal reports false.
        assertFalse(ItemManager.get().removeItem(1));
    }

    @Test
    public void querySelectionFollowsEachDescriptorType() {
        // Fixtures: item 1 is starred with category 7; item 2 is downloaded, played, lockable and
        // has a bonus; item 3 is a PDF titled "Listener Guide"; item 4 is text; item 5 belongs to
        // show 2002, is starred with a star sort date of 50 s, and is playing.
        Item a = item(1, 1001, "audio", 100);
        a.setStar(true);
        a.setItemCategoryId(7);
        Item b = item(2, 1001, "video", 200);
        b.setDownloaded("7001/2/b.mp4");
        b.setPlayed(true);
        b.setLockable(true);
        b.setBonus("http://h/bonus.mp4");
        Item c = item(3, 1001, "pdf", 300);
        c.setTitle("Listener Guide");
        Item d = item(4, 1001, "text", 400);
        Item e = item(5, 2002, "audio", 500);
        e.setStar(true);
        e.setStarSortDate(new Date(50_000));
        e.setIsPlaying(true);
        for (Item i : new Item[] { a, b, c, d, e }) ItemManager.get().updateItem(i);
        // Both shows are stored, since some of these queries also read the show rows.
        for (long destId : new long[] { 1001, 2002 }) {
            Show show = new Show(destId);
            show.setAppId("app" + destId);
            ShowManager.get().updateShow(show);
        }

        // Newest sort date first: 400, 300, 200, 100 s give items 4, 3, 2, 1.
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), ids(new ListDescriptor(ListDescriptor.TYPE_EPISODES, 1001)));
        // Destination 0 spans all shows, ordered by star sort date: item 1 (100 s) comes before
        // item 5 (50 s).
        assertEquals(Arrays.asList(1L, 5L), ids(new ListDescriptor(ListDescriptor.TYPE_FAVORITES, 0)));
        assertEquals(Arrays.asList(1L), ids(new ListDescriptor(ListDescriptor.TYPE_FAVORITES, 1001)));
        assertEquals(Arrays.asList(2L), ids(new ListDescriptor(ListDescriptor.TYPE_DOWNLOADS, 1001)));
        ListDescriptor category = new ListDescriptor(ListDescriptor.TYPE_CATEGORY, 0);
        category.setItemCategoryId(7);
        assertEquals(Arrays.asList(1L), ids(category));
        // "Unplayed" drops played item 2; "Bonus" and "Premium" both pick item 2, the only one
        // with a bonus URL or marked lockable.
        String[][] scopes = { { "All", "[4, 3, 2, 1]" }, { "Audio", "[1]" }, { "Video", "[2]" }, { "PDF", "[3]" },
                { "Text", "[4]" }, { "Unplayed", "[4, 3, 1]" }, { "Played", "[2]" }, { "Bonus", "[2]" }, { "Premium", "[2]" } };
        for (String[] scope : scopes) {
            ListDescriptor ld = new ListDescriptor(ListDescriptor.TYPE_EPISODES, 1001);
            ld.setScope(scope[0]);
            // The scope name is the failure message, so the failing scope is named.
            assertEquals(scope[0], scope[1], ids(ld).toString());
        }
        ListDescriptor search = new ListDescriptor(ListDescriptor.TYPE_EPISODES, 1001);
        search.setSearchText("guide");
        // "guide" finds "Listener Guide", so the search ignores case.
        assertEquals(Arrays.asList(3L), ids(search));
        ListDescriptor all = new ListDescriptor(ListDescriptor.TYPE_EPISODES, 1001);
        // In the order 4, 3, 2, 1, false returns the items after item 3 and true the item before
        // it.
        assertEquals(Arrays.asList(2L, 1L), ids(ItemManager.get().queryNextItems(all, 3, false)));
        assertEquals(Arrays.asList(4L), ids(ItemManager.get().queryNextItems(all, 3, true)));

        // a user playlist: unplayed audio and video without premium, in display order
        Playlist playlist = new Playlist();
        playlist.setIncludeAudio(true);
        playlist.setIncludeVideo(true);
        PlaylistManager.get().updatePlaylist(playlist);
        PodcastAppDatabaseHelper.get().determinePlaylist(playlist);
        ListDescriptor pl = playlist.determineListDescriptor();
        // A user playlist's descriptor type is 1000 plus its id.
        assertEquals(1000 + playlist.getId(), pl.getType());
        // Audio and video, unplayed, with no premium: item 2 is played and lockable, so only items
        // 5 (500 s) and 1 (100 s) remain, newest first.
        assertEquals(Arrays.asList(5L, 1L), ids(pl));
        pl.setFindCurrentlyPlaying(true);
        // Finding the currently playing item narrows the list to item 5.
        assertEquals(Arrays.asList(5L), ids(pl));
        assertEquals(Arrays.asList(1L), ids(ItemManager.get().queryNextItems(playlist.determineListDescriptor(), 5, false)));
        Cursor info = ItemManager.get().queryPlaylistInfo(playlist.getId());
        info.moveToFirst();
        // playlist_count matches the two items listed above.
        assertEquals(2, info.getInt(info.getColumnIndex("playlist_count")));
        info.close();
        // the next episode's show is not stored: its title is left empty
        PodcastAppDatabaseHelper.get().getWritableDatabase().delete("shows", "dest_id = ?", new String[] { "2002" });
        PodcastAppDatabaseHelper.get().determinePlaylist(playlist);
        assertEquals("Episode 5", PlaylistManager.get().getPlaylist(playlist.getId()).getNextEpisodeTitle());
        assertEquals("", PlaylistManager.get().getPlaylist(playlist.getId()).getNextShowTitle());

        // Now only video, played and premium items newer than 150 s are allowed: item 2 (200 s)
        // fits, while items 3 and 4 are neither audio nor video.
        playlist.setIncludeAudio(false);
        playlist.setIncludePlayed(true);
        playlist.setIncludePremium(true);
        playlist.setIncludeNewerThan(new Date(150_000));
        PlaylistManager.get().updatePlaylist(playlist);
        PodcastAppDatabaseHelper.get().determinePlaylist(playlist);
        assertEquals(Arrays.asList(2L), ids(playlist.determineListDescriptor()));
        PlaylistManager.get().removePlaylist(playlist.getId());
        assertNull(PlaylistManager.get().getPlaylist(playlist.getId()));
    }

    /**
     * Every date field gets the same instant; seconds are scaled to Date's milliseconds, so 100
     * becomes 100 000 ms.
     */
    private static Item item(long itemId, long destId, String fileClass, long seconds) {
        Item item = new Item(itemId);
        item.setDestId(destId);
        item.setTitle("Episode " + itemId);
        item.setUrl("http://h/media/" + itemId);
        item.setFileClass(fileClass);
        item.setReleased("2024-01-01");
        item.setTimeStamp(new Date(seconds * 1000));
        item.setSortDate(new Date(seconds * 1000));
        item.setStarSortDate(new Date(seconds * 1000));
        return item;
    }

    private static List<Long> ids(ListDescriptor ld) {
        return ids(ItemManager.get().queryItems(ld));
    }

    /**
     * moveToNext starts before the first row, and the cursor is closed once read.
     */
    private static List<Long> ids(ItemDatabase.ItemCursor cursor) {
        List<Long> ids = new ArrayList<Long>();
        while (cursor.moveToNext()) ids.add(cursor.getItem().getItemId());
        cursor.close();
        return ids;
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    // The file an earlier app version left under the helper's database name.
    static SQLiteDatabase oldDatabase(AppHost host, int version) {
        // "data" is the file name that the database helper opens.
        File path = host.app.getDatabasePath("data");
        SQLiteDatabase.deleteDatabase(path); // the app's start opened it to register for pushes
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Sets SQLite's user_version, which SQLiteOpenHelper compares with its own version when it
        // opens the file to decide whether to upgrade.
        db.setVersion(version);
        return db;
    }

    // The tables of version 12, from the migrations' layouts of that version.
    static SQLiteDatabase version12(AppHost host) throws Exception {
        // Reads the private SHOW_12, ITEM_12 and CATEGORY_13 column arrays by reflection and
        // creates each table from them; the categories table takes its version 13 layout.
        SQLiteDatabase db = oldDatabase(host, 12);
        String[][] tables = { { "SHOW_12", "shows" }, { "ITEM_12", "episodes" }, { "CATEGORY_13", "categories" } };
        Class<?>[] migrations = { ShowMigrateDb.class, ItemMigrateDb.class, CategoryMigrateDb.class };
        for (int i = 0; i < 3; i++) {
            Field f = migrations[i].getDeclaredField(tables[i][0]);
            f.setAccessible(true);
            SqlHelper sql = new SqlHelper((SqlHelper.TableColumn[]) f.get(null));
            sql.setTableName(tables[i][1]);
            db.execSQL(sql.getCreateSql());
        }
        return db;
    }
}
