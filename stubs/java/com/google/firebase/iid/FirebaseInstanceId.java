// Stand-in for Firebase Instance ID (firebase-iid): getToken() returns this install's token, a
// random UUID made on first use. As getInstance() takes no Context the token is kept in a static
// field, so it lasts as long as the process: a new process (an app restart, or a new Robolectric
// sandbox) gets a new token. It is never rotated while the process runs.
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (token == null) {
                token = UUID.randomUUID().toString();
                Log.d("FirebaseInstanceId", "Created token " + token);
            }
            return token;
        }
    }
}
