/*
 * Drives the catalog app through Robolectric from its launch. Each test builds an AppHost,
 * launches MainActivity and runs the services that the launch queued, which is the first sync. It
 * then reads the catalog views, opens show detail activities from their tiles, taps buttons,
 * switches and dialogs, and checks both what the views show and what the managers store. AsyncTask
 * work runs inline, so its results are in place once the main looper is idled. Subscription checks
 * also wait for the events that the backend stub records.
 */
package tv.wizzard.podcastapp.CatalogViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.MainViews.ShowExtrasActivity;
import tv.wizzard.podcastapp.MainViews.ShowShareActivity;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.CatalogShowWidget;

/** The catalog app from its start: the catalog by category, the show detail, subscribing and My Shows. */
@RunWith(RobolectricTestRunner.class)
public class ShowsCatalogTest {
    /**
     * Rebuilt for every test: the constructor closes the database helper left by an earlier test
     * and starts the backend stub on backend_url's port.
     */
    private AppHost host;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Makes every AsyncTask run its background work on the calling thread; this must come
        // before the activity is built so that the tasks the launch starts are covered too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new AppHost();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the BackendService intents queued by the launch, so the synced shows are stored
        // before any test reads the catalog.
        host.runServices();
    }

    @After
    public void stop() {
        // Runs even when a test fails: it stops the backend, cancels the pending playlist timer,
        // waits for background tasks and clears the singletons.
        host.stop();
    }

    @Test
    public void catalogListsCategoriesWithTheirShowsAndFiltersByTitle() {
        // Map.equals ignores key order, so only the tile order within each category is checked,
        // not the order of the categories.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("Comedy", List.of("The Sample Show", "Indie Hour"));
        expected.put("News", List.of("Morning News Brief"));
        expected.put("Technology", List.of("The Sample Show", "Tech Talk Video"));
        // catalog() pairs each heading with the row of tiles that follows it.
        assertEquals(expected, catalog());
        assertEquals(View.GONE, main.findViewById(R.id.search_scope).getVisibility());
        // Each tile shows its show's artwork from the stand-in (64 px), not the placeholder.
        for (CatalogShowWidget w : tiles(main.findViewById(R.id.catalogContainer))) {
            ImageView image = w.findViewById(R.id.show_image);
            assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }

        ((SearchView) main.findViewById(R.id.search_bar)).setQuery("talk", false);
        // Passing false filters without submitting. The lowercase "talk" still matches "Tech Talk
        // Video", so the filter ignores case, and categories left with no match drop out entirely.
        assertEquals(Map.of("Technology", List.of("Tech Talk Video")), catalog());
    }

    @Test
    public void subscribingFromDetailAndByStarringThenUnsubscribing() throws Exception {
        CatalogShowDetailActivity news = openDetail("Morning News Brief");
        // The show is looked up by destination id 1002; the SNS and notification checks pair it
        // with show id 2002.
        Show show = ShowManager.get().getShow(1002);
        // A negative install position means the show is not in My Shows; assertSubscribed counts
        // only a value above 0 as subscribed.
        assertTrue(show.getInstallPosition() < 0);
        assertEquals("Subscribe", ((TextView) news.findViewById(R.id.showDetailSubscribe)).getText().toString());
        news.findViewById(R.id.showDetailSubscribe).performClick();
        // Lets the main-looper work posted by the click relabel the button.
        idle();
        assertEquals("Unsubscribe", ((TextView) news.findViewById(R.id.showDetailSubscribe)).getText().toString());
        // Checks the install position, both show playlists, the SNS topic and the notification
        // event recorded by the backend.
        assertSubscribed(1002, 2002, true);

        // The push show list turns the show's SNS subscription off and on again.
        page(main.getString(R.string.title_alerts_view));
        ListView pushShows = main.findViewById(R.id.elemList);
        // Builds row 0 without a recycled view; at this point Morning News Brief is the only
        // subscribed show, so it is the only row.
        Switch push = pushShows.getAdapter().getView(0, null, pushShows).findViewById(R.id.rowSwitch);
        assertEquals("Morning News Brief", ((TextView) ((View) push.getParent()).findViewById(R.id.rowTitle)).getText().toString());
        assertTrue(push.isChecked());
        // The switch listener fires synchronously and, with tasks inline, clears the ARN before
        // the next line reads it.
        push.setChecked(false);
        assertNull(ShowManager.get().getShow(1002).getSNSSubscriptionArn());
        push.setChecked(true);
        assertSubscribed(1002, 2002, true);

        // Starring an episode of a show not in My Shows asks, then subscribes it.
        page(main.getString(R.string.title_catalog_shows_view));
        CatalogShowDetailActivity sample = openDetail("The Sample Show");
        ListView episodes = sample.findViewById(R.id.elemList);
        View row = episodes.getAdapter().getView(0, null, episodes);
        // The Sample Show is not subscribed yet, so starring asks for confirmation first.
        row.findViewById(R.id.itemStar).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertSubscribed(1001, 2001, true);
        // 30024 is the item held by the tapped first row.
        Item starred = ItemManager.get().getItem(30024);
        assertTrue(starred.isStar());
        // The later-subscribed show is expected first in My Shows.
        assertEquals(List.of("The Sample Show", "Morning News Brief"), myShows());

        // On a subscribed show this button unsubscribes, after a confirmation dialog.
        sample.findViewById(R.id.showDetailSubscribe).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertSubscribed(1001, 2001, false);
        // Unsubscribing also clears the star of the show's episode.
        assertFalse(ItemManager.get().getItem(30024).isStar());
        assertEquals(List.of("Morning News Brief"), myShows());
    }

    @Test
    public void detailOpensTheShowsShareRowsAndExtras() throws Exception {
        CatalogShowDetailActivity news = openDetail("Morning News Brief");
        assertEquals(View.VISIBLE, news.findViewById(R.id.showDetailShare).getVisibility());
        // Morning News Brief shows no Extras button, while The Sample Show opens its extras below.
        assertEquals(View.GONE, news.findViewById(R.id.showDetailExtras).getVisibility());

        CatalogShowDetailActivity sample = openDetail("The Sample Show");
        // showPage expects destination id 1001, so it is only used with The Sample Show.
        Activity share = showPage(sample, R.id.showDetailShare, ShowShareActivity.class);
        assertEquals(List.of("Share by Email", "Share by Message", "Share on Twitter", "Share on Facebook"), rows(share));
        ListView list = share.findViewById(R.id.mainListView);
        // Index 3 is "Share on Facebook", per the row order asserted just above.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // No share activity is queued right after the tap, so the loop idles and sleeps for at
        // most 100 × 50 ms, about 5 s, until one is.
        for (int i = 0; i < 100 && shadowOf(share).peekNextStartedActivity() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        // Facebook shares the show's website, shortened by the stand-in.
        String link = main.getString(R.string.backend_url) + "s/" + Integer.toHexString("http://example.com/sample".hashCode());
        // The shortened link travels in the "u" query parameter of the started activity's data
        // URI.
        assertEquals(link, shadowOf(share).getNextStartedActivity().getData().getQueryParameter("u"));

        Activity extras = showPage(sample, R.id.showDetailExtras, ShowExtrasActivity.class);
        assertEquals(List.of("Show Wallpaper", "Listener Guide", "Studio Tour"), rows(extras));
    }

    /** Taps a detail button and starts the show page it asks for, checking it names the show. */
    private static Activity showPage(Activity detail, int button, Class<? extends Activity> page) {
        detail.findViewById(button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1001L, intent.getLongExtra(ShowShareActivity.EXTRA_DESTID, 0));
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Builds each row from the adapter with no recycled view and reads its android.R.id.text1
     * label.
     */
    private static List<String> rows(Activity page) {
        ListView list = page.findViewById(R.id.mainListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    private void assertSubscribed(long destId, long showId, boolean subscribed) throws Exception {
        // Runs pending main-looper work first, so stored state reflects the last tap.
        idle();
        Show show = ShowManager.get().getShow(destId);
        assertEquals(subscribed, show.getInstallPosition() > 0);
        // Both show playlists exist only while the show is subscribed.
        assertEquals(subscribed, PlaylistManager.get().getStarredPlaylist(destId) != null);
        assertEquals(subscribed, PlaylistManager.get().getDownloadedPlaylist(destId) != null);
        // The SNS stand-in's subscription ARN names the show's topic.
        assertEquals(subscribed ? "mobilepush_" + showId : null, show.getSNSSubscriptionArn() == null ? null
                : show.getSNSSubscriptionArn().split(":")[5]);
        // For example, subscribing show 2002 gives "show_notification 2002 1", and unsubscribing
        // gives "show_notification 2002 0".
        String event = "show_notification " + showId + (subscribed ? " 1" : " 0");
        // Polls for up to 50 × 100 ms, about 5 s, until the backend stub has recorded the event.
        for (int i = 0; i < 50 && !host.backend.events.contains(event); i++) Thread.sleep(100);
        // The message lists every recorded event, so a failure shows what arrived instead.
        assertTrue(host.backend.events.toString(), host.backend.events.contains(event));
    }

    /**
     * When several tiles share a title, the last match wins; when none matches, tile stays null
     * and the click throws.
     */
    private CatalogShowDetailActivity openDetail(String title) {
        ViewGroup container = main.findViewById(R.id.catalogContainer);
        CatalogShowWidget tile = null;
        for (CatalogShowWidget w : tiles(container)) {
            if (((TextView) w.findViewById(R.id.show_title)).getText().toString().equals(title)) tile = w;
        }
        tile.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogShowDetailActivity.class.getName(), intent.getComponent().getClassName());
        CatalogShowDetailActivity detail = Robolectric.buildActivity(CatalogShowDetailActivity.class, intent).setup().get();
        // Runs the services the detail activity started, so its episodes are stored before the
        // title and rows are read.
        host.runServices();
        assertEquals(title, ((TextView) detail.findViewById(R.id.showDetailTitle)).getText().toString());
        return detail;
    }

    private Map<String, List<String>> catalog() {
        idle();
        Map<String, List<String>> rows = new LinkedHashMap<>();
        ViewGroup container = main.findViewById(R.id.catalogContainer);
        // The container alternates a heading TextView and its row group; i + 1 < count skips a
        // trailing heading that has no row.
        for (int i = 0; i + 1 < container.getChildCount(); i += 2) {
            List<String> titles = new ArrayList<>();
            for (CatalogShowWidget w : tiles((ViewGroup) container.getChildAt(i + 1))) {
                titles.add(((TextView) w.findViewById(R.id.show_title)).getText().toString());
            }
            rows.put(((TextView) container.getChildAt(i)).getText().toString(), titles);
        }
        return rows;
    }

    /**
     * Walks the tree depth first, collecting tiles in view order; it does not descend into a tile
     * itself.
     */
    private static List<CatalogShowWidget> tiles(ViewGroup group) {
        List<CatalogShowWidget> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof CatalogShowWidget) found.add((CatalogShowWidget) v);
            else if (v instanceof ViewGroup) found.addAll(tiles((ViewGroup) v));
        }
        return found;
    }

    private void page(String title) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        for (int i = 0; i < MainMenuManager.get().getNumberMenus(); i++) {
            // Clicks every drawer entry whose title matches, then idles so the chosen page is
            // shown.
            if (MainMenuManager.get().getMenuTitleForPosition(i).toString().equals(title)) drawer.performItemClick(null, i, i);
        }
        idle();
    }

    /** Opens My Shows from the drawer and reads its tiles. */
    private List<String> myShows() {
        page(main.getString(R.string.title_catalog_my_shows_view));
        RecyclerView list = main.findViewById(R.id.showRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Creating and binding a holder for each position with view type 0 reads every row
            // without a layout pass, including rows off screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.show_title)).getText().toString());
        }
        return titles;
    }

    private void clickDialog(int which) {
        // The most recent AlertDialog is the confirmation just raised by the preceding tap.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
