/*
 * Sends Firebase messaging and instance-id intents to whichever service the manifest declares for
 * each action. It then checks the posted notification and the logged token. startDeclared finds
 * the service class through the package manager and runs create then startCommand, so the
 * manifest's intent filters decide which service handles the intent. The token test also opens the
 * settings debug dialog to check that it shows the same token.
 */
package llc.imposterstudios.dota2reference;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTestCase {

    /** Starts the service the manifest declares for the intent's action, as the stand-ins do. */
    @SuppressWarnings("unchecked")
    private static void startDeclared(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app; if no service declares the action,
        // resolveService returns null and this line fails.
        String service = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0).serviceInfo.name;
        // The class is loaded by name, so the cast is unchecked; startCommand runs with flags 0
        // and start id 1.
        Robolectric.buildService((Class<? extends Service>) Class.forName(service), intent).create().startCommand(0, 1);
    }

    private static void deliver(Intent message) throws Exception {
        // Every message carries the messaging action and comes from the updates topic.
        startDeclared(message.setAction("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/updates"));
    }

    @Test
    public void notificationMessagePostsNotificationOpeningAppDataOnlyPostsNone() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // A message carrying only a data key must not post a notification.
        deliver(new Intent().putExtra("patch", "7.07"));
        assertEquals(0, notifications.size());

        // The gcm.notification extras make this a notification message, and their values become
        // the notification's title and text.
        deliver(new Intent().putExtra("gcm.notification.title", "New data")
                .putExtra("gcm.notification.body", "Heroes updated"));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("New data", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Heroes updated", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        // Tapping the notification opens the main activity.
        assertEquals(MainActivityNav.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshLogsTheTokenTheDebugDialogShows() throws Exception {
        startDeclared(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("d2h:fiis");
        // The newest entry under the tag holds the refreshed token after its fixed prefix.
        String token = logs.get(logs.size() - 1).msg.replace("Refreshed token: ", "");
        // 36 characters of lowercase hex digits and dashes.
        assertTrue(token.matches("[0-9a-f-]{36}"));

        MainActivityNav activity = start().get();
        heroGrid(activity);
        // Opens settings from the drawer and taps the debug button, whose dialog must end with the
        // same token.
        AnalyticsTest.open(activity, R.id.drawer_item_settings, R.id.settings_debug_btn).performClick();
        ViewGroup custom = (ViewGroup) latestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        assertTrue(((TextView) custom.getChildAt(0)).getText().toString().endsWith("Firebase ID: " + token));
    }
}
