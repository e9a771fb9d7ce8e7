/*
 * Turns each incoming Firebase Cloud Messaging message that carries a notification payload into a
 * system notification that opens MainActivityNav when tapped. onMessageReceived filters the
 * messages and passes the title and body on to sendNotification, which builds the notification and
 * posts it.
 */
package llc.imposterstudios.dota2reference.Data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import llc.imposterstudios.dota2reference.MainActivityNav;
import llc.imposterstudios.dota2reference.R;

public class DotaFirebaseMessagingService extends FirebaseMessagingService {

    NotificationManager notificationManager;
    /**
     * Public and static, so the builder from the latest message stays reachable outside the
     * service; each new message replaces it.
     */
    public static Notification.Builder builder;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("d2h:fms", "Received notification from " + remoteMessage.getFrom());

        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) {
            return;
        }
        sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }


    private void sendNotification(String messageTitle, String messageBody) {
        Intent intent = new Intent(this, MainActivityNav.class);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across messages,
        // updating its extras rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new Notification.Builder(getApplicationContext());

        builder.setContentTitle(messageTitle);
        builder.setContentText(messageBody);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        Notification notification = builder.build();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new message replace the notification already shown instead of
        // adding a second one.
        notificationManager.notify(1, notification);

    }
}
