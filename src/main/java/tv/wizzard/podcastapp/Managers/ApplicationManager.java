/*
 * Singleton wrapper around the application record held by the database helper. getApplication
 * reads the first row of the application query, closes the cursor and returns null when no row
 * exists; updateApplication forwards the record and returns the helper's result.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.ApplicationDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class ApplicationManager {
    private static ApplicationManager sApplicationManager;

    public static ApplicationManager get() {
        if (sApplicationManager == null) {
            sApplicationManager = new ApplicationManager();
        }

        return sApplicationManager;
    }

    /**
     * Private so the only instance comes from get().
     */
    private ApplicationManager() {
    }

    public long updateApplication(Application app) {
        return PodcastAppDatabaseHelper.get().updateApplication(app);
    }

    public Application getApplication() {
        ApplicationDatabase.AppCursor cursor = PodcastAppDatabaseHelper.get().queryApplication();
        Application app = null;

        cursor.moveToFirst();
        // Only the first row is used; any further rows are ignored.
        if (!cursor.isAfterLast()) {
            app = cursor.getApp();
        }
        cursor.close();

        return app;
    }
}
