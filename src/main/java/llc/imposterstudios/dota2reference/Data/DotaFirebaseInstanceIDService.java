/*
 * Logs each refreshed Firebase instance ID token under the tag "d2h:fiis". onTokenRefresh fetches
 * the current token from FirebaseInstanceId and only writes it to the log.
 */
package llc.imposterstudios.dota2reference.Data;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class DotaFirebaseInstanceIDService  extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("d2h:fiis", "Refreshed token: " + refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
