// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService: the
// service that receives push messages. A start intent carries one message as the wire format does:
// "gcm.notification.title"/"gcm.notification.body" for the notification, other string extras as data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            String title = extras.getString("gcm.notification.title");
            String body = extras.getString("gcm.notification.body");
            Map<String, String> data = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                // Only gcm. keys are left out of data, whereas Firebase also leaves out google.
                // keys.
                if (!key.startsWith("gcm.") && extras.get(key) instanceof String) {
                    data.put(key, extras.getString(key));
                }
            }
            RemoteMessage.Notification notification =
                    (title == null && body == null) ? null : new RemoteMessage.Notification(title, body);
            onMessageReceived(new RemoteMessage(data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
