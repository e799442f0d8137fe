/*
 * Lazily created singleton in front of the alert records held by the app database helper. A single
 * alert is fetched by id through a cursor that is closed before returning, while the list queries
 * hand the open AlertsCursor straight back, so the caller owns it and must close it. Updates and
 * removals pass through and return the helper's result unchanged.
 */
package tv.wizzard.podcastapp.Managers;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.AlertDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class AlertsManager {
    private static AlertsManager sAlertsManager;

    /**
     * No synchronization: the first caller creates the shared instance.
     */
    public static AlertsManager get() {
        if (sAlertsManager == null) {
            sAlertsManager = new AlertsManager();
        }

        return sAlertsManager;
    }

    public Alert getAlert(long alertId) {
        PodcastAppDatabaseHelper dbHelper = PodcastAppDatabaseHelper.get();
        Alert theAlert = null;

        AlertDatabase.AlertsCursor cursor = dbHelper.queryAlert(alertId);
        // On an empty result moveToFirst leaves the cursor after the last row, so an unknown id
        // returns null.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            theAlert = cursor.getAlerts();
        }

        cursor.close();

        return theAlert;
    }

    public long updateAlert(Alert alert) {
        PodcastAppDatabaseHelper dbHelper = PodcastAppDatabaseHelper.get();
        return dbHelper.updateAlert(alert);
    }

    /**
     * Returned cursor stays open; the caller must close it.
     */
    public AlertDatabase.AlertsCursor queryAlerts(long destId) {
        return PodcastAppDatabaseHelper.get().queryAlerts(destId);
    }

    public AlertDatabase.AlertsCursor queryUnupdatedAlerts(Date updateDate) {
        return PodcastAppDatabaseHelper.get().queryUnupdatedAlerts(updateDate);
    }

    public boolean removeAlert(long alertId) {
        return PodcastAppDatabaseHelper.get().removeAlert(alertId);
    }
}
