// Stand-in for Firebase Cloud Messaging (firebase-messaging): a push message read from the extras
// of the Intent that started a FirebaseMessagingService. "from" is the sender; the extras
// "gcm.notification.title" and "gcm.notification.body" make the notification (absent when neither
// is there).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    static final String KEY_FROM = "from";
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        from = extras.getString(KEY_FROM);
        String title = extras.getString(KEY_TITLE);
        String body = extras.getString(KEY_BODY);
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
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
