// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a push
// message, with its data payload and optional notification (title and body).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * Unlike Firebase's class, which is built from a Bundle, this one takes a ready data map and
     * notification; null data becomes an empty map.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        mData = data == null ? new HashMap<String, String>() : data;
        mNotification = notification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }
}
