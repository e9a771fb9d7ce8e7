/*
 * Base for the app's Robolectric tests. It clears the static data before each test and restores
 * the storage root that a test may have pointed elsewhere. Its helpers start MainActivityNav, tap
 * drawer entries and read the app's preferences. They wait for views, dialogs or any condition by
 * pumping the main looper while background threads keep working.
 */
package llc.imposterstudios.dota2reference;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the storage stand-in serves the sample archive from
 * firebase.storage.root (set by the build), and the app's static state is reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Read once when the class loads, so it keeps the build's root even after a test changes the
     * property.
     */
    static final String STORAGE = System.getProperty("firebase.storage.root");

    /**
     * Robolectric runs all tests in one JVM, so static lists and flags would otherwise carry the
     * previous test's data into the next.
     */
    @Before
    public void resetApp() {
        Dota2Heroes.heroes.clear();
        Dota2Heroes.items.clear();
        Dota2Heroes.localDBInfo = null;
        MainActivityNav.deleteLocalContentCalled = false;
        MainActivityNav.current_state = null;
    }

    @After
    public void restoreStorage() {
        System.setProperty("firebase.storage.root", STORAGE);
    }

    static ActivityController<MainActivityNav> start() {
        return Robolectric.buildActivity(MainActivityNav.class).setup();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) {
        // Twenty-second deadline; the condition is checked after every looper run, and the timeout
        // is tested only after a failed check.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                // The short sleep lets download and parse threads make progress between looper
                // runs.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an Error, not an Exception, so a timeout passes straight through; only
            // exceptions thrown by the condition are wrapped here.
            throw new AssertionError(e);
        }
    }

    static GridView heroGrid(final MainActivityNav activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.hero_grid) != null;
            }
        });
        return (GridView) activity.findViewById(R.id.hero_grid);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; tests read settings and the stored update time from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("llc.imposterstudios.dota2reference.PREFERENCES", 0);
    }

    /** Taps a drawer entry. */
    static void drawer(MainActivityNav activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nvView)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the fragment transaction that the drawer tap posted.
        idle();
    }

    static Dialog latestDialog() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a dialog that is actually showing, not just one that has been created.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }
}
