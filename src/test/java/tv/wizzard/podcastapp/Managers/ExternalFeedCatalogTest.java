/*
 * Checks that a catalog show listed by RSS feed gets its episodes from that feed, keeps the same
 * item ids each time it is opened, and that a feed with no items still counts as read. The test
 * writes the sample data plus an injected feed show to a temp file and serves it through AppHost.
 * It then taps tiles with open, which finds them through tiles and stores the detail activity it
 * starts, so titles must follow an open. Last, an RSSMobileBackend subclass exposes its parsed
 * reply and fetches shows across a backend stop and restart.
 */
package tv.wizzard.podcastapp.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Network.RSSMobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.CatalogShowWidget;

/** Catalog shows listed by RSS feed: their episodes from the feed, with ids that stay put. */
@RunWith(RobolectricTestRunner.class)
public class ExternalFeedCatalogTest {
    /**
     * Set by the test before open runs, because open searches this activity's catalog container
     * for tiles.
     */
    private MainActivity main;
    private AppHost host;

    @Test
    public void feedEpisodesKeepTheirIdsAndAnEmptyFeedLeavesNoEpisodes() throws Exception {
        // The sample data plus a feed show whose feed has no items.
        String data = new String(Files.readAllBytes(AppHost.SAMPLE_DATA.toPath()));
        File file = File.createTempFile("catalog-feeds", ".json");
        // The replace puts the new show first in the "shows" array; it only takes effect if the
        // sample data contains exactly that text, otherwise no Quiet Feed tile exists.
        Files.write(file.toPath(), data.replace("\"shows\": [",
                "\"shows\": [{\"feed\": \"quiet\", \"title\": \"Quiet Feed\", \"cat_ids\": [2]},").getBytes());
        // Paused AsyncTasks now run their background work on the calling thread at once, so each
        // fetch has finished when the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new AppHost(file);
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.runServices();

            // Opening the same show twice must give the same dest id and the same item ids, which
            // shows a reread feed does not mint new items.
            long destId = open("Indie Hour");
            // Expected newest first, in the order the detail list's adapter returns its rows.
            assertEquals(List.of("Indie Hour 3 (audio)", "Indie Hour 2 (audio)", "Indie Hour 1 (audio)"), titles());
            List<Long> ids = ids(destId);
            assertEquals(3, ids.size());
            // The first id is the newest episode, and its media URL points at the local backend's
            // port, not at an outside host.
            assertEquals("http://127.0.0.1:" + host.backend.getPort() + "/media/33003.mp3",
                    ItemManager.get().getItem(ids.get(0)).getUrl());
            assertEquals(destId, open("Indie Hour"));
            assertEquals(ids, ids(destId));

            long quiet = open("Quiet Feed");
            assertTrue(quiet != destId);
            assertEquals(List.of(), titles());
            assertEquals(0, ItemManager.get().getItemCount(quiet));
            // A last-updated time above zero shows the empty feed was fetched, not skipped.
            assertTrue(ShowManager.get().getShow(quiet).getLastUpdated().getTime() > 0); // read, with no episodes

            // One reader fetches show after show, and tries a failed fetch again.
            var feed = new RSSMobileBackend() {
                // Exposes the inherited parsedResponse, which holds whatever the last fetch
                // parsed: a List of items or a Map for a show.
                Object reply() {
                    return parsedResponse;
                }
            };
            // With && fetchItems runs only when fetchShow succeeded, so a false result here covers
            // either fetch.
            assertTrue(feed.fetchShow("" + destId) && feed.fetchItems("" + destId, 1, false));
            assertEquals(3, ((List) feed.reply()).size());
            assertTrue(feed.fetchShow("" + quiet));
            assertEquals("Quiet Feed", ((Map) feed.reply()).get("title"));
            assertEquals(0, ((Map) feed.reply()).get("item_count"));
            host.backend.stop();
            // With the backend stopped, the fetch reports failure instead of throwing.
            assertFalse(feed.fetchShow("" + destId));
            // Restarted on the same port so the same reader object still reaches it, proving a
            // failed fetch can be retried on that instance.
            BackendStub again = BackendStub.start(host.backend.getPort(), file);
            try {
                assertTrue(feed.fetchShow("" + destId));
                assertEquals(3, ((Map) feed.reply()).get("item_count"));
            } finally {
                again.stop();
            }
        } finally {
            host.stop();
            file.delete();
        }
    }

    /**
     * The detail activity from the latest open; titles reads its list, so it is stale until open
     * is called again.
     */
    private Activity detail;

    /** Taps the show's catalog tile and fetches the show as the tile asks; returns its dest id. */
    private long open(String title) {
        for (CatalogShowWidget tile : tiles(main.findViewById(R.id.catalogContainer))) {
            // Every tile with a matching title is clicked, but getNextStartedActivity below takes
            // only the first intent that was started.
            if (((TextView) tile.findViewById(R.id.show_title)).getText().toString().equals(title)) tile.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        detail = Robolectric.buildActivity(CatalogShowDetailActivity.class, intent).setup().get();
        host.runServices();
        shadowOf(Looper.getMainLooper()).idle();
        // Falls back to 0 if the tile's intent carries no dest id extra.
        return intent.getLongExtra(CatalogShowDetailActivity.EXTRA_SHOW_DESTID, 0);
    }

    private List<String> titles() {
        ListView list = detail.findViewById(R.id.elemList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row fresh, so rows outside the visible
            // area are read as well.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemTitle)).getText().toString());
        }
        return titles;
    }

    private static List<Long> ids(long destId) {
        List<Long> ids = new ArrayList<>();
        // Lists the show's episodes in the store's order, and the test compares these lists with
        // that order intact.
        ItemDatabase.ItemCursor c = ItemManager.get().queryItems(new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, destId));
        // The cursor is walked from first to past-last and closed once all ids are copied.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) ids.add(c.getItem().getItemId());
        c.close();
        return ids;
    }

    private static List<CatalogShowWidget> tiles(ViewGroup group) {
        List<CatalogShowWidget> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Search goes depth first; because of the else, it never looks inside a
            // CatalogShowWidget, so tiles nested in a tile are not found.
            if (v instanceof CatalogShowWidget) found.add((CatalogShowWidget) v);
            else if (v instanceof ViewGroup) found.addAll(tiles((ViewGroup) v));
        }
        return found;
    }
}
