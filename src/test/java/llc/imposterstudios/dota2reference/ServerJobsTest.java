/*
 * Runs jobs that read or write a DynamoDB table through the AWS mapper. These are sending a bug
 * report, showing a developer's response to this device's feedback once, showing a live developer
 * message, and showing the patch date in update notes. startAs sets ANDROID_ID first, so rows
 * saved by the app carry that id as a prefix and each test can tell its own rows apart. The jobs
 * finish in the background, so tests poll with waitFor before reading the table, preferences or
 * dialogs.
 */
package llc.imposterstudios.dota2reference;

import android.app.Dialog;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import llc.imposterstudios.dota2reference.Objects.DevMessage;
import llc.imposterstudios.dota2reference.Objects.Feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that reach the network stand-in: bug report, feedback responses, developer messages, patch date. */
public class ServerJobsTest extends AppTestCase {
    /**
     * Seeds rows before a test starts the app and scans them afterwards; the app's saved reports
     * are read back through it.
     */
    private final DynamoDBMapper db = new DynamoDBMapper(new AmazonDynamoDBClient(new BasicAWSCredentials("test", "test")));

    @Test
    public void bugReportSavesFeedbackAndThanks() {
        MainActivityNav activity = startAs("dev1");
        report(activity, "Crash on Invoker");
        assertEquals(activity.getString(R.string.report_bug_thanks), ShadowToast.getTextOfLatestToast());
        // The save finishes in the background, so the test polls until a row with this prefix
        // exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !feedbackOf("dev1").isEmpty();
            }
        });
        Feedback fb = feedbackOf("dev1").get(0);
        // The stored id is the ANDROID_ID, a dash, then a suffix.
        assertTrue(fb.getDeviceID().startsWith("dev1-"));
        assertEquals("Crash on Invoker", fb.getFeedback());
        assertEquals("2.21", fb.getAppVersion());
        assertEquals(Feedback.FEEDBACK_NO_RESPONSE, fb.getResponseCode());
        // Two numbers separated by a slash, a slash and a four-digit year, then a space and more
        // text.
        assertTrue(fb.getDate().matches("\\d+/\\d+/\\d{4} .+"));
    }

    @Test
    public void emptyReportAndWeaverSendNothing() throws Exception {
        MainActivityNav activity = startAs("dev2");
        report(activity, "");
        // A padded " weaver " shows the kappa image dialog instead of sending anything.
        report(activity, " weaver ");
        Dialog kappa = ShadowDialog.getLatestDialog();
        assertTrue(kappa.isShowing());
        ImageView image = (ImageView) ((FrameLayout) kappa.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(R.drawable.kappa, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The serial executor runs tasks one at a time in order, so once this empty task
        // completes, any save queued earlier on it has finished too.
        FutureTask<Void> queued = new FutureTask<Void>(new Runnable() { public void run() {} }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(20, TimeUnit.SECONDS);
        assertTrue(feedbackOf("dev2").isEmpty());
    }

    @Test
    public void responseToThisDeviceShownOnceAndMarkedSeen() {
        // Only dev3-1 is this device's unseen response; dev3-0 was already seen and other-1
        // belongs to another device.
        db.save(feedback("dev3-1", Feedback.FEEDBACK_RESPONSE_SUBMITTED, "Fixed in the next update"));
        db.save(feedback("dev3-0", Feedback.FEEDBACK_RESPONSE_SEEN, "Old answer"));
        db.save(feedback("other-1", Feedback.FEEDBACK_RESPONSE_SUBMITTED, "Not yours"));
        startAs("dev3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedbackOf("dev3-1").get(0).getResponseCode() == Feedback.FEEDBACK_RESPONSE_SEEN;
            }
        });
        // shown() counts dialogs whose message equals the text, so 1 means the response appeared
        // exactly once.
        assertEquals(1, shown("Fixed in the next update"));
        assertEquals(0, shown("Old answer") + shown("Not yours"));
        // Another device's row must stay unchanged.
        assertEquals(Feedback.FEEDBACK_RESPONSE_SUBMITTED, feedbackOf("other-1").get(0).getResponseCode());
    }

    @Test
    public void liveMessageForThisVersionAboveSeenIndexShownAndIndexStored() {
        // Only message 3 is live, above the stored index of 2, and carries 36 rather than 35.
        db.save(message("2", 1, 36, "Seen before"));
        db.save(message("3", 1, 36, "Welcome to the new version"));
        db.save(message("4", 0, 36, "Not live"));
        db.save(message("5", 1, 35, "For an older version"));
        // Committed before start, so message 2 already counts as seen.
        prefs().edit().putInt("seen_msg_index", 2).commit();
        startAs("dev4");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getInt("seen_msg_index", 0) != 2;
            }
        });
        // The stored index moves up to the id of the message shown.
        assertEquals(3, prefs().getInt("seen_msg_index", 0));
        assertEquals(1, shown("Welcome to the new version"));
        assertEquals(0, shown("Seen before") + shown("Not live") + shown("For an older version"));
    }

    @Test
    public void updateNotesShowLatestPatchDate() {
        MainActivityNav activity = startAs("dev5");
        heroGrid(activity);
        drawer(activity, R.id.drawer_item_update_notes);
        // The date field is filled in the background, so the test waits for text to appear.
        final TextView patch = (TextView) latestDialog().findViewById(R.id.update_steam_date);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return patch.getText().length() > 0;
            }
        });
        // The label, a colon and space, then the formatted date.
        assertEquals(activity.getString(R.string.changelog_last_update) + ": March 4, 2024", patch.getText().toString());
    }

    private static MainActivityNav startAs(String deviceId) {
        // Written before start so the app reads this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        return start().get();
    }

    private static void report(MainActivityNav activity, String text) {
        drawer(activity, R.id.drawer_item_bug_report);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the caller checks.
        idle();
    }

    private static int shown(String message) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) d.findViewById(android.R.id.message);
            // Dialogs without a standard message view are skipped.
            if (text != null && message.contentEquals(text.getText()))
                n++;
        }
        return n;
    }

    private List<Feedback> feedbackOf(String idPrefix) {
        List<Feedback> found = new ArrayList<Feedback>();
        // A scan with no filter returns every row, and the prefix match happens in memory.
        for (Feedback f : db.scan(Feedback.class, new DynamoDBScanExpression()))
            if (f.getDeviceID().startsWith(idPrefix))
                found.add(f);
        return found;
    }

    private static Feedback feedback(String deviceId, int code, String response) {
        // Only the id, text, response and code are set; the rest keep their defaults.
        Feedback f = new Feedback();
        f.setDeviceID(deviceId);
        f.setFeedback("report");
        f.setResponse(response);
        f.setResponseCode(code);
        return f;
    }

    private static DevMessage message(String id, int live, int versionBelow, String body) {
        // Builds a message row from its id, live flag, version number and body.
        DevMessage m = new DevMessage();
        m.setMessageID(id);
        m.setMessageLive(live);
        m.setMessageVersionBelow(versionBelow);
        m.setMessageBody(body);
        return m;
    }
}
