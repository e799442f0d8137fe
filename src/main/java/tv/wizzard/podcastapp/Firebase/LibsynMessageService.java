/*
 * Turns incoming Firebase push messages into local notifications through AlertNotificationHelper.
 * Only messages that carry a notification payload are shown. The data map then picks which
 * createNotification overload runs: a "url" key wins over an "item_id" key, and with no data at
 * all only the title and body are passed.
 */
package tv.wizzard.podcastapp.Firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tv.wizzard.podcastapp.Network.AlertNotificationHelper;
import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynMessageService extends FirebaseMessagingService {
    private static final String TAG = "LibsynFirebase";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AlertNotificationHelper alertNotificationHelper = new AlertNotificationHelper();

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Map<String, String> data = remoteMessage.getData();
                // If the data holds neither "url" nor "item_id", no notification is created at
                // all.
                if (!Utils.empty(data) && data.containsKey("url")) {
                    String url = data.get("url");
                    Log.d(TAG, "URL is " + url);
                    alertNotificationHelper.createNotification(url, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                } else if (!Utils.empty(data) && data.containsKey("item_id")) {
                    String itemId = data.get("item_id");
                    Log.d(TAG, "item id is " + itemId);
                    // item_id must be a decimal number, because Long.parseLong throws
                    // NumberFormatException on anything else; for example "42" becomes 42L, but
                    // "abc" aborts the handler before any notification.
                    alertNotificationHelper.createNotification(Long.parseLong(itemId), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
                }

            } else {
                alertNotificationHelper.createNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        }
    }
}
