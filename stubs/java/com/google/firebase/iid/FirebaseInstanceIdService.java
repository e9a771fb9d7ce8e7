// Stand-in for Firebase Instance ID (firebase-iid): a token refresh arrives as an Intent that
// starts the app's declared subclass; that calls onTokenRefresh() on the main thread, after which
// the service stops itself. The token itself comes from FirebaseInstanceId.getToken().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the token may have changed. Does nothing unless overridden.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
