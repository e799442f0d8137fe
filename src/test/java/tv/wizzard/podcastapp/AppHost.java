package tv.wizzard.podcastapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendStub;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.SettingItem;

/**
 * Does the part of the device that Robolectric leaves out: the backend stand-in on the address that
 * backend_url names, one MediaPlayerService that bindService and startService reach, and running the
 * services that the app starts.
 */
public class AppHost {
    /**
     * Resolved against the working directory the tests run from; sampleData copies this file
     * rather than changing it.
     */
    public static final File SAMPLE_DATA = new File("stubs/backend/sample-data.json");

    public final Application app;
    public final BackendStub backend;
    public final MediaPlayerService player;

    /**
     * The database reset runs before BackendStub starts and the player is built, so nothing made
     * here reaches a helper an earlier test left behind.
     */
    public AppHost(File data) throws IOException {
        app = (Application) LibsynApp.getContext();
        // The database helper is a process-wide singleton: drop the one an earlier test (or a task
        // of it) left open, so this test's app has its own database file.
        try {
            // A task still running could reopen the helper after it was cleared, so the pool is
            // drained first.
            awaitBackgroundTasks();
            Field helper = tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper.class.getDeclaredField("sPodcastAppDatabaseHelper");
            helper.setAccessible(true);
            // Closing only when set, because the first test in the process finds the field still
            // null.
            if (helper.get(null) != null) ((android.database.sqlite.SQLiteOpenHelper) helper.get(null)).close();
            helper.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The port comes from backend_url, so the app's requests reach BackendStub; a URL with no
        // port gives -1 from Uri.getPort.
        backend = BackendStub.start(Uri.parse(app.getString(R.string.backend_url)).getPort(), data);
        // One instance serves both paths: bindService hands out its binder and runServices
        // delivers its starts, so binders and starts see one player state.
        player = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), player.onBind(null));
    }

    public AppHost() throws IOException {
        this(SAMPLE_DATA);
    }

    /** Starts the app as the launcher does and runs the services it starts (the first sync). */
    public MainActivity startApp() {
        // setup runs create, start and resume; the sync it asks for stays queued in
        // ShadowApplication until runServices.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices();
        return main;
    }

    /** A temporary copy of the sample data, which a test may change; target (if not null) replaced. */
    public static File sampleData(String target, String replacement) throws IOException {
        File data = File.createTempFile("sample-data", ".json");
        data.deleteOnExit();
        String text = Files.readString(SAMPLE_DATA.toPath());
        // String.replace changes every occurrence of target, not only the first.
        Files.writeString(data.toPath(), target == null ? text : text.replace(target, replacement));
        return data;
    }

    public static void idle() {
        // Runs only tasks due by the looper's current time; delayed posts wait until the clock is
        // advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (at most about 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s; the check after the loop still passes a condition
        // that became true during the last sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Chooses the drawer entry whose title is the string title. */
    public static void openDrawerEntry(Activity main, int title) {
        ListView drawer = main.findViewById(R.id.navigationDrawer);
        // Every entry with a matching title is clicked; a title with no entry clicks nothing and
        // raises no error.
        for (int i = 0; i < MainMenuManager.get().getNumberMenus(); i++) {
            if (main.getString(title).contentEquals(MainMenuManager.get().getMenuTitleForPosition(i)))
                drawer.performItemClick(null, i, i);
        }
        idle();
    }

    /** Taps the n-th row (from 0) titled title in the settings list shown in the activity's page. */
    public static void tapSetting(Activity activity, String title, int nth) {
        ListView list = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.mainListView);
        for (int i = 0; i < list.getCount(); i++) {
            // nth is decremented only on a title match, because && short-circuits, so it counts
            // matching rows only. Every item must be a SettingItem or the cast throws.
            if (title.equals(((SettingItem) list.getItemAtPosition(i)).getTitle()) && nth-- == 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row of the episode list on main's page and opens the episode pager it starts. */
    public static ItemPagerActivity openEpisode(Activity main, int row) {
        ListView list = main.findViewById(R.id.elemList);
        // ListView makes its child rows only during layout; without measure and layout, getChildAt
        // returns null. Only rows that fit in 1920 px exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // Removes the intent from the queue; null here, when the click started nothing, fails on
        // getComponent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ItemPagerActivity.class, intent).setup().get();
    }

    /** Slides the activity's Now Playing panel open, as a drag does; returns the panel. */
    public static SlidingUpPanelLayout expandNowPlaying(Activity activity) {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Ten steps of 100 ms give the slide 1 s of looper time; computeScroll moves the panel one
        // step each time.
        for (int i = 0; i < 10; i++) { // the panel slides as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            panel.computeScroll();
        }
        return panel;
    }

    /** Runs every service start that is pending, then the main looper, until none is left. */
    public void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Handling one start can queue more, directly or through looper work, so the loop repeats
        // until idling leaves none pending.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while ((intent = shadow.getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (name.equals(BackendService.class.getName())) {
                    // The IntentService's work runs synchronously on the test thread.
                    Robolectric.buildIntentService(BackendService.class, intent).create().handleIntent();
                } else if (name.equals(MediaPlayerService.class.getName())) {
                    // Starts for other services are taken off the queue and dropped. Every start
                    // uses startId 1.
                    player.onStartCommand(intent, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadow.peekNextStartedService() != null);
    }

    /** Ends the test; Robolectric keeps the app's classes, so the next test starts without this one's singletons. */
    public void stop() {
        backend.stop();
        try {
            // a pending playlist rebuild (PlaylistManager's 1 s timer) would open the next test's database
            Field timer = tv.wizzard.podcastapp.Managers.PlaylistManager.class.getDeclaredField("mDelayTimer");
            timer.setAccessible(true);
            java.util.Timer pending = (java.util.Timer) timer.get(tv.wizzard.podcastapp.Managers.PlaylistManager.get());
            // Timer.cancel drops scheduled runs; a run already under way still finishes.
            if (pending != null) pending.cancel();
            awaitBackgroundTasks(); // so would loaders and SNS tasks still running
            forgetSingletons();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        LibsynApp.setNewBoot(true);
    }

    /** Waits (up to 5 s) until AsyncTask's pool is idle: loaders, SNS registration (it reads the shows at start). */
    public static void awaitBackgroundTasks() throws InterruptedException {
        // A task just handed to the pool is not counted active yet, so AsyncTask.execute's serial
        // queue (SNS tasks) is drained first: a marker runs only after the tasks queued before it.
        java.util.concurrent.CountDownLatch serial = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order. If the latch times out after 5 s, the
        // wait goes on without it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
        serial.await(5, java.util.concurrent.TimeUnit.SECONDS);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 200 × 25 ms = 5 s, then returns quietly even if the pool is still busy.
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(25);
    }

    private static void forgetSingletons() throws Exception {
        // Requires the app's classes to be files in a directory: Paths.get cannot open a class
        // inside a jar.
        Path root = Paths.get(LibsynApp.class.getResource("LibsynApp.class").toURI()).getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // A path such as Managers/PlaylistManager.class becomes
                // Managers.PlaylistManager.class; the last 6 characters (".class") are cut below.
                // Nested classes keep their $ binary name.
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                // initialize is false, so classes not yet loaded do not run their static
                // initializers.
                Class<?> c = Class.forName("tv.wizzard.podcastapp." + name.substring(0, name.length() - 6), false, AppHost.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    // Only static, non-final fields typed as the class itself, the singleton
                    // holders, are cleared; fields of other types keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
