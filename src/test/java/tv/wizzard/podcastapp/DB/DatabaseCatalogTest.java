/*
 * Checks how the catalog app opens a hand-built version 12 database that holds one show in My
 * Shows (install_position 1) with a starred episode and one show left out (-1). Launching
 * MainActivity upgrades and opens the database. Afterwards only the installed show has starred and
 * downloaded playlists, and its starred episode is placed in the starred one. No global star
 * playlist id is saved as a preference.
 */
package tv.wizzard.podcastapp.DB;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.PlaylistOrderManager;
import tv.wizzard.podcastapp.Utils.Utils;

/** The catalog app seeds no playlists of its own; opening gives each show in My Shows its two. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseCatalogTest {

    @Test
    public void upgradedCatalogDatabaseGivesInstalledShowsTheirPlaylists() throws Exception {
        AppHost host = new AppHost();
        try {
            SQLiteDatabase db = DatabaseTest.version12(host);
            // install_position -1 keeps show 1002 out of My Shows, so it must get no playlists.
            db.execSQL("INSERT INTO shows (dest_id, app_id, install_position) VALUES (1001, '7001', 1), (1002, '7002', -1)");
            db.execSQL("INSERT INTO episodes (item_id, destination, title, url, is_starred, release_date, release_timestamp,"
                    + " low_url, update_timestamp, sort_date, star_sort_date) VALUES (30000, 1001, 'Old', 'http://h/a.mp3', 1,"
                    + " '2014-01-01', 1388534400, '', 1388534400, 1388534400, 1388534400)");
            db.close();

            // runServices is not called, so these results come from opening the database alone,
            // with no sync.
            Robolectric.buildActivity(MainActivity.class).setup();

            Playlist starred = PlaylistManager.get().getStarredPlaylist(1001);
            assertNotNull(PlaylistOrderManager.get().getPlaylistOrderByItemIdAndList(30000, starred.getId()));
            assertNotNull(PlaylistManager.get().getDownloadedPlaylist(1001));
            assertNull(PlaylistManager.get().getStarredPlaylist(1002));
            // The single-show app saves its starred playlist id here; the catalog app leaves the
            // preference at 0.
            assertEquals(0, Utils.readLongPreference("LibsynStarPlaylist"));
        } finally {
            host.stop();
        }
    }
}
