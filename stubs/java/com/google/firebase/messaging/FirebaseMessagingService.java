// Stand-in for Firebase Cloud Messaging (firebase-messaging): a push message arrives as an Intent
// that starts the app's declared subclass; its extras become a RemoteMessage (see there) passed
// to onMessageReceived on the main thread, after which the service stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            RemoteMessage message = new RemoteMessage(extras != null ? extras : new Bundle());
            Log.d("FirebaseMessaging", "Delivering message from " + message.getFrom());
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each message delivered to the service. Does nothing unless overridden.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
