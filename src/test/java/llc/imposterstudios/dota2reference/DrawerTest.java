/*
 * Drives the navigation drawer on a loaded app. It checks that each entry opens its screen and
 * toolbar title, and that the about screen shows counts from the sample data. It checks that
 * settings switches show and save preferences, that notifications subscribe and unsubscribe, and
 * that debug info lists both IDs. It also covers deleting local content, which restarts the app
 * and downloads again, and the update notes with and without version.json.
 */
package llc.imposterstudios.dota2reference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestCase {

    /**
     * Starts the app and waits for the hero grid, so the sample data is loaded.
     */
    private static MainActivityNav loaded() {
        MainActivityNav activity = start().get();
        heroGrid(activity);
        return activity;
    }

    /** Taps a drawer entry; returns the view of the screen then shown. */
    private static View select(MainActivityNav activity, int id) {
        drawer(activity, id);
        // The fragment in content_view is the screen the drawer just swapped in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view).getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws an index error if the tag has no logs at all.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void drawerEntriesOpenScreensAndDialogs() {
        MainActivityNav activity = loaded();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nvView);
        // Each entry pairs with a view only its screen has; about comes last, so the state and
        // texts checked after the loop belong to it.
        int[] ids = {R.id.drawer_item_items, R.id.drawer_item_settings, R.id.drawer_item_hero_grid, R.id.drawer_item_about};
        int[] marks = {R.id.item_grid, R.id.settings_update_switch, R.id.hero_grid, R.id.about_stats};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(select(activity, ids[i]).findViewById(marks[i]) != null);
            // The toolbar title must follow the tapped entry's menu title.
            assertEquals(drawer.getMenu().findItem(ids[i]).getTitle(), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        }
        assertEquals(MainActivityNav.STATE.ABOUT_VIEW, MainActivityNav.current_state);
        assertEquals("App version 2.21", text(activity.findViewById(R.id.about_version)));
        // Counts come from the sample data loaded at start.
        assertEquals("3 Heroes, 6 Items", text(activity.findViewById(R.id.about_stats)));

        select(activity, R.id.drawer_item_bug_report);
        assertEquals(activity.getString(R.string.report_bug_title), text(latestDialog().findViewById(R.id.alertTitle)));
    }

    @Test
    public void settingsShowAndSaveSwitchesAndDebugInfo() {
        // auto_update off and beta on; the two switches not set here are expected to show checked.
        prefs().edit().putBoolean("auto_update", false).putBoolean("beta", true).commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        View settings = select(loaded(), R.id.drawer_item_settings);
        int[] ids = {R.id.settings_update_switch, R.id.settings_app_update_switch, R.id.settings_notify_switch, R.id.settings_beta_switch};
        String[] keys = {"auto_update", "auto_app_update", "allow_notifications", "beta"};
        // Expected checked states; the getBoolean default is the old value, so the check fails if
        // the click saved nothing.
        boolean[] shown = {false, true, true, true};
        for (int i = 0; i < ids.length; i++) {
            Switch box = (Switch) settings.findViewById(ids[i]);
            assertEquals(shown[i], box.isChecked());
            box.performClick();
            assertEquals(!shown[i], prefs().getBoolean(keys[i], shown[i]));
        }
        // The loop turned the notify switch off, which must unsubscribe from the updates topic;
        // the next click must subscribe again.
        assertTrue(lastLog("FirebaseMessaging").startsWith("Unsubscribed from topic updates"));
        settings.findViewById(R.id.settings_notify_switch).performClick();
        assertTrue(lastLog("FirebaseMessaging").startsWith("Subscribed to topic updates"));

        settings.findViewById(R.id.settings_debug_btn).performClick();
        // The debug text shows the ANDROID_ID set above and the Firebase token, each indented by a
        // tab.
        assertEquals("\tDevice ID: device-42\n\n\tFirebase ID: " + FirebaseInstanceId.getInstance().getToken(),
                text(((ViewGroup) latestDialog().findViewById(R.id.custom)).getChildAt(0)));
    }

    @Test
    public void deleteLocalContentAsksWipesRestartsAndDownloadsAgain() {
        MainActivityNav activity = loaded();
        select(activity, R.id.drawer_item_settings).findViewById(R.id.settings_delete_btn).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The Dota2 folder must still exist but be empty, since list() returns null for a missing
        // directory and this line would throw.
        assertEquals(0, new File(activity.getFilesDir(), "Dota2").list().length);
        assertTrue(Dota2Heroes.heroes.isEmpty() && activity.isFinishing());
        // The activity finishes and starts itself again; building that intent with the data gone
        // makes the app download it once more.
        MainActivityNav restarted = Robolectric.buildActivity(MainActivityNav.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(3, heroGrid(restarted).getAdapter().getCount());
    }

    @Test
    public void updateNotesShowLocalDbDateAndChangesOrDashes() {
        MainActivityNav activity = loaded();
        select(activity, R.id.drawer_item_update_notes);
        Dialog notes = latestDialog();
        // Date and description come from version.json in the sample data.
        assertEquals("Last update: 2024-05-01", text(notes.findViewById(R.id.update_db_date)));
        assertEquals("Changes: Sample data set: 3 heroes, 6 items, 4 builds.", text(notes.findViewById(R.id.update_db_description)));
        notes.dismiss();

        // Without version.json, after a fresh start, both fields must show dashes.
        new File(activity.getFilesDir(), "Dota2/version.json").delete();
        // Static data is cleared so loaded() parses again without the file.
        resetApp();
        select(loaded(), R.id.drawer_item_update_notes);
        notes = latestDialog();
        assertEquals("Last update: --", text(notes.findViewById(R.id.update_db_date)));
        assertTrue(text(notes.findViewById(R.id.update_db_description)).endsWith(": --"));
    }
}
