package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Makes the detail fragment of an alert, as the alert notification chooses its target: the
 * episode's page when it names one, else its url in a web view.
 */
public class AlertDetailFragmentFactory {

    /**
     * Returns null for id 0 or an alert with neither an episode nor a url.
     */
    public static Fragment newInstance(long alertId) {
        // Id 0 means no alert and is not looked up.
        Alert alert = alertId != 0 ? AlertsManager.get().getAlert(alertId) : null;
        if (alert == null)
            return null;

        // -1 means the alert names no episode. If the episode can no longer be found, the url is
        // used instead.
        if (alert.getItemId() != -1) {
            Item item = ItemManager.get().getItem(alert.getItemId());
            if (item != null)
                return ItemDetailFragment.newInstanceForItem(item, null);
        }
        if (!Utils.empty(alert.getUrl()))
            return WebViewFragment.newInstance(Uri.parse(alert.getUrl()));
        return null;
    }
}
