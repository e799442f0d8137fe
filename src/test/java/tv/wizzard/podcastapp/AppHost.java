package tv.wizzard.podcastapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import backend.BackendStub;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Player.MediaPlayerService;

/**
 * Does the part of the device that Robolectric leaves out: the backend stand-in on the address that
 * backend_url names, one MediaPlayerService that bindService and startService reach, and running the
 * services that the app starts.
 */
public class AppHost {
    public static final File SAMPLE_DATA = new File("stubs/backend/sample-data.json");

    public final Application app;
    public final BackendStub backend;
    public final MediaPlayerService player;

    public AppHost(File data) throws IOException {
        app = (Application) LibsynApp.getContext();
        // The database helper is a process-wide singleton: drop the one an earlier test (or a task
        // of it) left open, so this test's app has its own database file.
        try {
            awaitBackgroundTasks();
            Field helper = tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper.class.getDeclaredField("sPodcastAppDatabaseHelper");
            helper.setAccessible(true);
            if (helper.get(null) != null) ((android.database.sqlite.SQLiteOpenHelper) helper.get(null)).close();
            helper.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        backend = BackendStub.start(Uri.parse(app.getString(R.string.backend_url)).getPort(), data);
        player = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), player.onBind(null));
    }

    public AppHost() throws IOException {
        this(SAMPLE_DATA);
    }

    /** Runs every service start that is pending, then the main looper, until none is left. */
    public void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while ((intent = shadow.getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (name.equals(BackendService.class.getName())) {
                    Robolectric.buildIntentService(BackendService.class, intent).create().handleIntent();
                } else if (name.equals(MediaPlayerService.class.getName())) {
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
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
        serial.await(5, java.util.concurrent.TimeUnit.SECONDS);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(25);
    }

    private static void forgetSingletons() throws Exception {
        Path root = Paths.get(LibsynApp.class.getResource("LibsynApp.class").toURI()).getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                Class<?> c = Class.forName("tv.wizzard.podcastapp." + name.substring(0, name.length() - 6), false, AppHost.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
