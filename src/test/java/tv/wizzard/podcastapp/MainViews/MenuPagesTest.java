/*
 * Opens each drawer page of the single-show app after the first sync and checks which rows the
 * page lists and which intents their clicks start. start sets an installer package before AppHost
 * launches the app, so the contact page includes its rate row. open, titles, click and base are
 * static so that other tests can reuse them; PushTest uses titles. Some tests rewrite the data
 * file and rerun BackendService, then reopen a page to check what the next sync changed.
 */
package tv.wizzard.podcastapp.MainViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.AlertItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.VideoBonusFragment;
import tv.wizzard.podcastapp.Views.WebViewActivity;
import tv.wizzard.podcastapp.Views.WebViewFragment;

/** The show's menu pages of the single-show app, opened from the drawer after the first sync. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
    private AppHost host;
    private Activity main;
    private File data;

    @Before
    public void start() throws Exception {
        data = AppHost.sampleData(null, null);
        // With an installing store the contact page also offers to rate the app.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("tv.wizzard.podcastapp", "com.android.vending");
        host = new AppHost(data);
        main = host.startApp();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Chooses a drawer entry by its title and returns the page's list. */
    public static ListView open(Activity main, String entry) throws InterruptedException {
        // indexOf gives -1 for a missing entry; the assertion then fails with the titles that were
        // present.
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        int position = titles(drawer).indexOf(entry);
        assertTrue(entry + " in " + titles(drawer), position >= 0);
        // A null view is enough for the drawer's click handler; idling afterwards lets the page's
        // fragment attach.
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.fragmentContainer).findViewById(R.id.elemList);
        // Pages build their list as either elemList or mainListView inside fragmentContainer, so
        // both ids are tried.
        return list != null ? list : main.findViewById(R.id.fragmentContainer).findViewById(R.id.mainListView);
    }

    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // A CharSequence item is its own title; any other item's row view is built so its
            // title text can be read.
            View row = o instanceof CharSequence ? null : list.getAdapter().getView(i, null, list);
            // Of text1, rowTitle and alertTitle, the last one the row contains wins; a row with
            // none falls back to the item's toString.
            for (int id : new int[] {android.R.id.text1, R.id.rowTitle, R.id.alertTitle}) {
                if (row != null && row.findViewById(id) != null) o = ((TextView) row.findViewById(id)).getText();
            }
            titles.add(o.toString());
        }
        return titles;
    }

    static Intent click(Activity activity, ListView list, int position) {
        // Clicks with a freshly built row view, idles the looper, and returns the next activity
        // started from that activity, or null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void categoriesEachListOnlyTheirEpisodes() throws Exception {
        ListView categories = open(main, "Categories");
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Three categories in alphabetical order; the loop checks positions 1 and 2, Interviews
        // and News Roundup.
        assertEquals("[Behind the Scenes, Interviews, News Roundup]", titles(categories).toString());
        for (int c = 1; c <= 2; c++) {
            Intent intent = click(main, categories, c);
            assertEquals(CatalogMainActivity.class.getName(), intent.getComponent().getClassName());
            // The category's descriptor arrives as a parcelable extra and must be of category
            // type.
            ListDescriptor ld = intent.getParcelableExtra("tv.wizzard.android.list_descriptor");
            assertEquals(LibsynListDescriptor.TYPE_CATEGORY, ld.getType());
            Activity catalog = Robolectric.buildActivity(CatalogMainActivity.class, intent).setup().get();
            ListView episodes = catalog.findViewById(R.id.elemList);
            waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
            LibsynCursorAdapter adapter = (LibsynCursorAdapter) episodes.getAdapter();
            // 24 episodes split over three categories gives 8 each.
            assertEquals(8, adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                // Example: 30024 gives 24 % 3 = 0 for Interviews, and 30023 gives 23 % 3 = 2 for
                // News Roundup.
                Item item = (Item) adapter.getObjectAtPosition(i);
                // Interviews are episodes 24, 21, 18 ..., News Roundup 23, 20, 17 ...
                assertEquals(c == 1 ? 0 : 2, (item.getItemId() - 30000) % 3);
                assertEquals(ld.getItemCategoryId(), item.getItemCategoryId());
            }
            Intent pager = click(catalog, episodes, 0);
            assertEquals(ItemPagerActivity.class.getName(), pager.getComponent().getClassName());
            // The first row is each category's newest episode: 30024 for Interviews, 30023 for
            // News Roundup.
            assertEquals(c == 1 ? 30024 : 30023, pager.getLongExtra(LibsynActionBarActivity.ELEM_ID, 0));
        }
    }

    @Test
    public void alertsOpenTheirEpisodeOrPage() throws Exception {
        ListView alerts = open(main, "Alerts");
        waitFor(() -> alerts.getAdapter() != null && alerts.getAdapter().getCount() == 3);
        Intent detail = click(main, alerts, 0);
        assertEquals(AlertItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(AlertItemDetailActivity.class, detail).setup().get();
        ItemDetailFragment episode = (ItemDetailFragment) a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The first alert opens its episode, 30024, in an ItemDetailFragment.
        assertEquals(30024, episode.getArguments().getLong(ItemDetailFragment.LIST_ELEMENT_ID, 0));
        // "Live show on Friday" names no episode, only its page
        a = Robolectric.buildActivity(AlertItemDetailActivity.class, click(main, alerts, 1)).setup().get();
        WebViewFragment page = (WebViewFragment) a.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The second alert opens a WebViewFragment whose URI argument is the live page.
        assertEquals("http://example.com/sample/live", page.getArguments().getParcelable(WebViewFragment.WEBVIEW_URI).toString());
    }

    @Test
    public void extrasOpenTheirContent() throws Exception {
        ListView extras = open(main, "Extras");
        // Row 0 is a wallpaper, row 1 a PDF guide and row 2 a video bonus.
        assertEquals("[Show Wallpaper, Listener Guide, Studio Tour]", titles(extras).toString());
        Intent pdf = click(main, extras, 1);
        assertEquals(WebViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF opens in WebViewActivity from the backend's media path.
        assertEquals(base() + "media/guide-1001.pdf", pdf.getDataString());
        Intent bonus = click(main, extras, 2);
        Activity video = Robolectric.buildActivity(ItemDetailActivity.class, bonus).setup().get();
        VideoBonusFragment player = (VideoBonusFragment) video.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The bonus opens ItemDetailActivity holding a VideoBonusFragment for show 1001.
        assertEquals(1001L, player.getArguments().getSerializable(ItemDetailFragment.LIST_SHOW_ID));
        click(main, extras, 0);
        // Saving the wallpaper finishes off the main thread and reports through a SYSTEM_MESSAGE
        // broadcast, so this polls for that broadcast.
        waitFor(() -> message() != null);
        assertEquals("Saved to Gallery", message());
    }

    static String base() {
        // The tests append paths such as "media/..." directly to this string.
        return RuntimeEnvironment.getApplication().getString(R.string.backend_url);
    }

    private String message() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Returns the message extra of the first SYSTEM_MESSAGE broadcast, or null if none has
            // been sent.
            if (LibsynActionBarActivity.SYSTEM_MESSAGE.equals(i.getAction())) return i.getStringExtra("message");
        }
        return null;
    }

    @Test
    public void contactRowsStartTheirIntents() throws Exception {
        ListView contact = open(main, "Contact");
        assertEquals("[Email, Facebook, Phone, Twitter, Website, Rate this App, Troubleshooting]", titles(contact).toString());
        Intent mail = click(main, contact, 0);
        // Email starts an ACTION_SENDTO whose address and subject come from the show.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("host@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("The Sample Show: I have something to say...", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://facebook.com/sampleshow", click(main, contact, 1).getDataString());
        Intent dial = click(main, contact, 2);
        assertEquals(Intent.ACTION_DIAL + " tel:+1-555-0100", dial.getAction() + " " + dial.getDataString());
        assertEquals("http://www.twitter.com/sampleshow", click(main, contact, 3).getDataString());
        assertEquals("http://example.com/sample", click(main, contact, 4).getDataString());
        // Present only because an installer package was set in start; it opens the app's store
        // page.
        assertEquals("market://details?id=tv.wizzard.podcastapp", click(main, contact, 5).getDataString());
        Intent help = click(main, contact, 6);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help URL carries the app id, the app version and the show as destination_id.
        assertTrue(help.getDataString(), help.getDataString().startsWith("http://example.com/sample/help?app_id=7001&app_version="));
        assertTrue(help.getDataString(), help.getDataString().contains("&destination_id=1001&"));

        // The show drops its e-mail address; after the next sync
        Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("\"host@example.com\"", "\"\""));
        main.startService(new Intent(main, BackendService.class));
        host.runServices();
        // Reopening the page after the sync lists the six remaining rows.
        assertEquals("[Facebook, Phone, Twitter, Website, Rate this App, Troubleshooting]", titles(open(main, "Contact")).toString());
    }

    @Test
    public void shareEntryAndShareRows() throws Exception {
        open(main, "Share");
        // The Share entry starts an activity whose EXTRA_INTENT carries the send intent with the
        // subject and text checked below.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share The Sample Show", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Check out \"The Sample Show\" via web: http://example.com/sample", send.getStringExtra(Intent.EXTRA_TEXT));

        // A mail and a messaging app are installed
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), app("mail"));
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), app("sms"));
        // These resolve infos let the share page offer mail and message rows.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), app("browser"));
        Activity share = Robolectric.buildActivity(ShowShareActivity.class,
                new Intent().putExtra(ShowShareActivity.EXTRA_DESTID, 1001L)).setup().get();
        ListView rows = share.findViewById(R.id.mainListView);
        assertEquals("[Share by Email, Share by Message, Share on Twitter, Share on Facebook]", titles(rows).toString());
        // The expected short link is the backend URL plus "s/" and the hex hashCode of the long
        // link.
        String shortLink = base() + "s/" + Integer.toHexString("http://example.com/sample".hashCode());
        assertTrue(shared(share, rows, 0).getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("The Sample Show sampleshow via web: " + shortLink));
        // The message row puts its text in the sms_body extra, with a #pdcst tag at the end.
        assertEquals("Check out The Sample Show sampleshow via web: " + shortLink + " #pdcst",
                shared(share, rows, 1).getStringExtra("sms_body"));
        // The tweet URL is decoded, with plus signs turned back into spaces, before it is
        // compared.
        assertEquals("https://twitter.com/intent/tweet?text=Check out The Sample Show&url=" + shortLink,
                Uri.decode(shared(share, rows, 2).getDataString()).replace('+', ' '));
        String facebook = "https://www.facebook.com/sharer/sharer.php?u=";
        assertEquals(facebook + Uri.encode(shortLink), shared(share, rows, 3).getDataString());

        // Without the shortener the long link is shared
        host.backend.stop();
        // With the backend stopped, shortening fails and the share URL falls back to the encoded
        // long link.
        assertEquals(facebook + Uri.encode("http://example.com/sample"), shared(share, rows, 3).getDataString());
    }

    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // A minimal entry: package com.example.<name> with an activity named Compose.
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "Compose";
        return info;
    }

    private static Intent shared(Activity activity, ListView rows, int position) throws Exception {
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Sharing waits for the link shortener off the main thread, so this polls until an
        // activity starts, then takes it off the queue so the next call sees only its own.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
