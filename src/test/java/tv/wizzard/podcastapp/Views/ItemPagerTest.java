/*
 * Drives the episode screens through AppHost under Robolectric. Each test starts the app on sample
 * data, opens an episode row from the list into ItemPagerActivity, then moves the ViewPager or
 * presses buttons on the shown page. Robolectric does not launch activities that a button starts.
 * started() therefore takes the next started intent, checks its class and hands it to
 * Robolectric.buildActivity, which the test then sets up itself. page() idles the main looper
 * after each page change before it asks the adapter for the fragment. The helpers share the host
 * and main fields, and tearDown stops the host after each test.
 */
package tv.wizzard.podcastapp.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.openEpisode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/** Episode pages from the episode list: the pager, the bonus pages, comments and car mode. */
@RunWith(RobolectricTestRunner.class)
public class ItemPagerTest {
    /**
     * Created by start() or directly by a test. It stays null if a test fails before that, which
     * is why tearDown checks it.
     */
    private AppHost host;
    private Activity main;

    @Before
    public void setUp() {
        // Gives every media source a 1,200,000 ms (20 minute) duration and no preparation delay,
        // so a test's playback can prepare. Otherwise ShadowMediaPlayer has no info for the app's
        // media URLs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** Starts the app on data whose episode 30020 also has a comment page, a bonus video and a bonus PDF. */
    private void start(boolean extras) throws Exception {
        // Without extras the shared sample file is used unchanged.
        File data = AppHost.SAMPLE_DATA;
        if (extras) {
            // Only episode 30020's item_id text is expanded, so only that episode gains a comment
            // link, a bonus video titled Extra cut and a notes PDF. Each {base} in the data
            // becomes the backend server's own address when it answers, so these links lead back
            // to it.
            data = AppHost.sampleData("\"item_id\": 30020,",
                    "\"item_id\": 30020, \"comment_url\": \"{base}/comments/30020\", \"bonus_url\": \"{base}/media/bonus-30020.mp4\","
                            + " \"bonus_title\": \"Extra cut\", \"bonus_file_class\": \"video\", \"pdf_url\": \"{base}/media/notes-30020.pdf\",");
        }
        // The host is built on the chosen data before startApp(). main is the activity startApp()
        // returns, which openEpisode later starts from.
        host = new AppHost(data);
        main = host.startApp();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees the next activity started from that activity, in order. If nothing was started, it
     * returns null and getComponent() throws a NullPointerException.
     */
    static Intent started(Activity from, Class<?> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setCurrentItem with smoothScroll false jumps straight to the position. Idling the main
     * looper then runs the work the change queued, before getRegisteredFragment reads the adapter.
     * The tests call this with positions 0 to 5.
     */
    static Fragment page(ItemPagerActivity pager, int position) {
        ViewPager viewPager = pager.findViewById(R.id.itemPager);
        viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((SmartFragmentStatePagerAdapter) viewPager.getAdapter()).getRegisteredFragment(position);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if root has no such view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindOpensInThePagerAndPagesToItsNeighbours() throws Exception {
        start(false);
        // Both arrays are indexed by pager position, which matches the list row. Position 0 is the
        // newest episode, Sample Show 24, down to position 4, Sample Show 20.
        Class<?>[] kinds = {AudioItemDetailFragment.class, VideoItemDetailFragment.class,
                TextItemDetailFragment.class, PdfItemDetailFragment.class, AudioItemDetailFragment.class};
        String[] titles = {"Sample Show 24 (audio)", "Sample Show 23 (video)", "Sample Show 22 (text)",
                "Sample Show 21 (pdf)", "Sample Show 20 (audio)"};
        // Only rows 0 to 3 are used, so row + 1 never passes 4, the last index of both arrays. For
        // row 3 the positions checked are 3, 4 and 2: PDF, audio, text. For row 0, Math.max gives
        // 0, so position 0 is checked twice.
        for (int row = 0; row < 4; row++) {
            ItemPagerActivity pager = openEpisode(main, row);
            ViewPager viewPager = pager.findViewById(R.id.itemPager);
            // The pager must open on the same position as the tapped row.
            assertEquals(row, viewPager.getCurrentItem());
            for (int position : new int[] {row, row + 1, Math.max(row - 1, 0)}) {
                // Each page() call moves the pager, so neighbours are checked as they are paged
                // to, not only the page the pager opened on.
                Fragment fragment = page(pager, position);
                assertEquals(kinds[position], fragment.getClass());
                assertEquals(titles[position], text(fragment.getView(), R.id.itemTitle));
            }
        }

        // The PDF episode's button, tapped twice before its page comes back, shows its own image again.
        ActivityController<ItemPagerActivity> pdf = Robolectric.buildActivity(ItemPagerActivity.class,
                new Intent(openEpisode(main, 3).getIntent())).setup();
        // The controller is built from a copy of the pager's intent so the test can pause and
        // resume this ItemPagerActivity itself. Page 3 is the PDF episode, Sample Show 21.
        ImageButton pdfButton = page(pdf.get(), 3).getView().findViewById(R.id.pdfButton);
        // Held so the object itself can be compared after the resume.
        Bitmap image = ((BitmapDrawable) pdfButton.getDrawable()).getBitmap();
        pdfButton.performClick();
        pdfButton.performClick();
        // pause() followed by resume() is how the page comes back here.
        pdf.pause().resume();
        // assertSame needs the very same Bitmap object; an equal copy would fail.
        assertSame(image, ((BitmapDrawable) pdfButton.getDrawable()).getBitmap());
    }

    @Test
    public void bonusVideoBonusPdfAndCommentsOpenFromTheEpisode() throws Exception {
        start(true);
        // Row 4 is episode 30020, Sample Show 20, the one start(true) gives the extra links.
        View episode = page(openEpisode(main, 4), 4).getView();
        // The page's view belongs to the ItemPagerActivity, whose started intents the clicks below
        // are read from.
        Activity pager = (Activity) episode.getContext();

        episode.findViewById(R.id.bonusButton).performClick();
        Activity bonus = Robolectric.buildActivity(ItemDetailActivity.class, started(pager, ItemDetailActivity.class)).setup().get();
        assertEquals("Bonus Video: Extra cut", text(bonus.getWindow().getDecorView(), R.id.itemBonusTitle));
        bonus.findViewById(R.id.playImageButton).performClick();
        // The play click alone is not asserted on; host.runServices() runs between the click and
        // the playback checks.
        host.runServices();
        assertTrue(host.player.isPlaying());
        // The URI must end with the bonus_url that start(true) put in the data.
        assertTrue(host.player.getPlaybackItem().getUri().toString().endsWith("/media/bonus-30020.mp4"));
        bonus.findViewById(R.id.fullscreenButton).performClick();
        // Only checks that the button starts BonusVideoFullscreenActivity and that it sets up
        // without throwing.
        Robolectric.buildActivity(BonusVideoFullscreenActivity.class, started(bonus, BonusVideoFullscreenActivity.class)).setup();

        episode.findViewById(R.id.bonusPdfButton).performClick();
        ActivityController<ItemDetailActivity> pdf = Robolectric.buildActivity(ItemDetailActivity.class,
                started(pager, ItemDetailActivity.class)).setup();
        // Idled before the WebView's last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notes PDF is the pdf_url that start(true) added.
        assertTrue(shadowOf((WebView) pdf.get().findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/media/notes-30020.pdf"));
        assertEquals("Bonus PDF: ", text(pdf.get().findViewById(R.id.pdfFragmentContainer).getRootView(), R.id.itemTitle)); // untitled
        // After recreate() the container must still hold exactly one child; a second PDF page
        // added next to the restored one would make the count 2.
        pdf.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) pdf.get().findViewById(R.id.pdfFragmentContainer)).getChildCount());

        episode.findViewById(R.id.commentButton).performClick();
        ActivityController<WebViewActivity> comments = Robolectric.buildActivity(WebViewActivity.class,
                started(pager, WebViewActivity.class)).setup();
        // The comments screen is titled with the episode, Sample Show 20, not with the comment
        // link.
        assertEquals("Sample Show 20 (audio)", text(comments.get().getWindow().getDecorView(), R.id.commentTitle));
        WebView page = comments.get().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/comments/30020"));
        // MIXED_CONTENT_NEVER_ALLOW keeps the comments WebView from loading plain HTTP content
        // into an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // A login popup opens over the comments and is released when the page is turned.
        Message popupMessage = new Handler(Looper.getMainLooper()).obtainMessage();
        popupMessage.obj = page.new WebViewTransport();
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, popupMessage);
        // getWebView() returns whatever WebView the app's chrome client put into the transport.
        WebView popup = ((WebView.WebViewTransport) popupMessage.obj).getWebView();
        // The popup must be a child of webContainer, over the comments page.
        assertEquals(popup.getParent(), comments.get().findViewById(R.id.webContainer));
        comments.recreate();
        // wasDestroyCalled is ShadowWebView's record that destroy() was called on the popup, here
        // during recreate().
        assertTrue(shadowOf(popup).wasDestroyCalled());

        // Turned, the page's Now Playing panel still opens its controls, and closes when playback ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // expandNowPlaying returns the panel so its height can be read again after playback stops.
        SlidingUpPanelLayout panel = AppHost.expandNowPlaying(comments.get());
        assertEquals(View.VISIBLE, comments.get().findViewById(R.id.nowPlayingControls).getVisibility());
        host.player.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A panel height of 0 means the panel no longer shows once the player has stopped and a
        // second has passed.
        assertEquals(0, panel.getPanelHeight());
    }

    @Test
    public void saveToGallerySavesTheEpisodesWallpaperShownOnlyWhenItHasOneAndIsOpen() throws Exception {
        // episodes 30020 to 30024 get a wallpaper; 30024 is locked, 30019 has none
        host = new AppHost(AppHost.sampleData("\"item_id\": 3002", "\"wallpaper_url\": \"{base}/images/episode-wallpaper.png\", \"item_id\": 3002"));
        // This test builds the host itself on its own data instead of calling start(); tearDown
        // still stops it.
        main = host.startApp();
        // Row 4 is episode 30020, which has a wallpaper and is not locked.
        ItemPagerActivity pager = openEpisode(main, 4);
        View button = page(pager, 4).getView().findViewById(R.id.saveGalleryButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // A one-element array lets the lambda below store the intent it finds, since a lambda may
        // only capture effectively final locals.
        Intent[] message = new Intent[1];
        // waitFor keeps checking the broadcasts sent so far. The lambda stores the first one with
        // the SYSTEM_MESSAGE action in message[0] and is satisfied once that is non-null.
        AppHost.waitFor(() -> (message[0] = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> LibsynActionBarActivity.SYSTEM_MESSAGE.equals(i.getAction())).findFirst().orElse(null)) != null);
        assertEquals("Saved to Gallery", message[0].getStringExtra("message"));
        assertEquals("Sample Show 20 (audio)", message[0].getStringExtra("title"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(pager.getContentResolver()).getInsertStatements().get(0).getUri());

        // Position 5 is episode 30019, which has no wallpaper. Position 0 is 30024, which has one
        // but is locked. Both must hide the button.
        assertEquals(View.GONE, page(pager, 5).getView().findViewById(R.id.saveGalleryButton).getVisibility());
        assertEquals(View.GONE, page(pager, 0).getView().findViewById(R.id.saveGalleryButton).getVisibility());
    }

    @Test
    public void carModeOpensWhenTurnedWhilePlayingWithTheStandInsDayOrNight() throws Exception {
        start(false);
        ActivityController<ItemPagerActivity> pager = Robolectric.buildActivity(ItemPagerActivity.class,
                new Intent(openEpisode(main, 4).getIntent())).setup();
        // Playback of episode 30020 is started before the turn, since car mode is expected only
        // when turned while playing.
        page(pager.get(), 4).getView().findViewById(R.id.playImageButton).performClick();
        host.runServices();
        // A qualifier starting with + is added to the current ones, so only the orientation
        // changes, to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange hands the new configuration to the running pager.
        pager.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();

        // The turn must have started CarModeActivity from the pager.
        ActivityController<CarModeActivity> car = Robolectric.buildActivity(CarModeActivity.class,
                started(pager.get(), CarModeActivity.class)).setup();
        View root = car.get().findViewById(R.id.carmode_toggle).getRootView();
        assertEquals("Sample Show 20 (audio)", text(root, R.id.itemTitle));
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each time,
        // until a sunrise time has been stored. A stored 0 means none yet.
        for (int i = 0; i < 100 && Utils.readLongPreference("libsyn_sunrise") == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long now = Utils.readLongPreference("libsyn_sunriseset_update_time");
        // Day when the update time lies strictly between sunrise and the libsyn_sunrset value. For
        // example, sunrise 1000, sunset 5000 and update 3000 give day, while update 6000 gives
        // night.
        boolean day = now > Utils.readLongPreference("libsyn_sunrise") && now < Utils.readLongPreference("libsyn_sunrset");
        // Two levels above the toggle is the page view whose background holds the day or night
        // colour.
        View carPage = (View) root.findViewById(R.id.carmode_toggle).getParent().getParent();
        // Opaque white by day, opaque black by night.
        assertEquals(day ? 0xFFFFFFFF : 0xFF000000, ((ColorDrawable) carPage.getBackground()).getColor());

        // Turned back while unlocked, car mode leaves; locked, it stays.
        root.findViewById(R.id.carmode_toggle).performClick();
        // Without a leading +, the qualifier replaces the earlier ones, turning the device back to
        // portrait.
        RuntimeEnvironment.setQualifiers("port");
        car.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // After one toggle tap, turning back leaves car mode open.
        assertTrue(!car.get().isFinishing());
        // A second tap, with the device already in portrait, finishes the activity.
        root.findViewById(R.id.carmode_toggle).performClick();
        assertTrue(car.get().isFinishing());
    }
}
