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

    public void stop() {
        backend.stop();
    }
}
