// Stand-in for Firebase Cloud Messaging (firebase-messaging): topic subscriptions are kept in a
// static set for the process and each change is logged under the tag "FirebaseMessaging"; nothing
// is sent to a server.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
            Log.d(TAG, "Subscribed to topic " + topic + ", topics now " + topics);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
            Log.d(TAG, "Unsubscribed from topic " + topic + ", topics now " + topics);
        }
    }
}
