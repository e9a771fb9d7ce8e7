// Stand-in for Firebase Cloud Messaging (firebase-messaging): a push message read from the extras
// of the Intent that started a FirebaseMessagingService. "from" is the sender; the extras
// "gcm.notification.title" and "gcm.notification.body" make the notification (absent when neither
// is there); every other String extra, except keys starting with "gcm." or "google.", is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    static final String KEY_FROM = "from";
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    @SuppressWarnings("deprecation") // Bundle.get: extras of any type are read, only Strings kept
    RemoteMessage(Bundle extras) {
        from = extras.getString(KEY_FROM);
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals(KEY_FROM)
                    && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                values.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(values);
        String title = extras.getString(KEY_TITLE);
        String body = extras.getString(KEY_BODY);
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The notification part of a message: what the system would show.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
