/*
 * Tests how the app downloads, checks and unpacks its data archive, both through the activity and
 * by calling DataManager directly. Each test serves a copy of chosen sample storage folders, or
 * none, from a temporary root. It restarts the app by clearing static state while files and
 * preferences stay. For direct calls, recorder handlers collect the result bundles, and replies(n)
 * waits until n of them have arrived.
 */
package llc.imposterstudios.dota2reference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import llc.imposterstudios.dota2reference.Data.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataUpdateTest extends AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Result bundles from every recorder handler, in arrival order; tests index into it by the
     * order of their calls.
     */
    private final List<Bundle> replies = new ArrayList<Bundle>();

    private static File files(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    /** Serves a copy of the named folders of the sample storage. */
    private File serve(String... folders) throws Exception {
        // Each call makes a fresh folder, so files served earlier are not seen; with no folders,
        // the root is empty and every check or download finds nothing.
        File root = tmp.newFolder();
        for (String folder : folders) {
            new File(root, folder).mkdir();
            for (File f : new File(STORAGE, folder).listFiles())
                Files.copy(f.toPath(), new File(root, folder + "/" + f.getName()).toPath());
        }
        // AppTestCase.restoreStorage puts the build's root back after the test.
        System.setProperty("firebase.storage.root", root.getPath());
        return root;
    }

    /** The app started again in a new process. */
    private MainActivityNav restart() {
        // Only static state is cleared; the files directory and preferences survive, as they would
        // after a process restart.
        resetApp();
        return start().get();
    }

    private static View header(MainActivityNav activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nvView)).getHeaderView(0).findViewById(id);
    }

    private static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
    }

    /** A first run, until the header image download has filled the drawer header. */
    private static void firstRun() {
        final MainActivityNav activity = start().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first run counts as done once the drawer header shows an image.
                return ((ImageView) header(activity, R.id.drawer_header_image)).getDrawable() != null;
            }
        });
    }

    /** Keeps DataManager's result replies, not its progress codes. */
    private Handler recorder() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Progress messages carry a code key and result messages do not, so only results
                // are kept.
                if (!msg.getData().containsKey("code"))
                    replies.add(msg.getData());
            }
        };
    }

    private List<Bundle> replies(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return replies.size() >= count;
            }
        });
        return replies;
    }

    @Test
    public void laterRunParsesLocalDataAndFillsDrawerHeader() throws Exception {
        firstRun();
        // An empty storage root makes any new download fail, so the three heroes and the header
        // must come from files kept by the first run.
        serve();
        MainActivityNav activity = restart();

        assertEquals(3, heroGrid(activity).getAdapter().getCount());
        assertTrue(((ImageView) header(activity, R.id.drawer_header_image)).getDrawable() != null);
        assertTrue(((TextView) header(activity, R.id.drawer_header_title)).getText().toString().endsWith("Sample data 1.0"));
    }

    @Test
    public void updateButtonAfterFailedDownloadDownloadsAndShowsGrid() throws Exception {
        serve();
        MainActivityNav activity = start().get();
        // With nothing served, the first download fails and the app asks; the negative button
        // leaves it without data.
        press(DialogInterface.BUTTON_NEGATIVE);
        serve("prod");
        activity.findViewById(R.id.update_btn).performClick();
        // Positive confirms the download that the update button offered, now that the prod folder
        // is served.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(3, heroGrid(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void newerArchiveAsksCancelKeepsUpdateDownloadsAndReloads() throws Exception {
        File zip = new File(serve("prod"), "prod/Dota2.zip");
        firstRun();
        long stored = prefs().getLong("update_time_ms", 0);
        // Makes the served archive one minute newer than the stored update time, so the next
        // start's check finds an update.
        assertTrue(zip.setLastModified(stored + 60000));
        // Removing one hero file makes the local data yield two heroes instead of three, which
        // tells local data apart from downloaded data.
        files("Dota2/Heroes/vexwing.json").delete();

        restart();
        // Cancelling must leave the stored time unchanged and keep the local two-hero data.
        press(DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertEquals(stored, prefs().getLong("update_time_ms", 0));
        assertEquals(2, Dota2Heroes.heroes.size());

        // The stored time was not advanced, so this start offers the update again.
        MainActivityNav activity = restart();
        assertEquals(2, heroGrid(activity).getAdapter().getCount());
        press(DialogInterface.BUTTON_POSITIVE);
        // Tasks run one at a time so the test sees the loading dialog while it is showing, and
        // fails after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !activity.loadDataDialog.isShowing(); ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Dota2Heroes.heroes.size() == 3;
            }
        });
        assertEquals(3, heroGrid(activity).getAdapter().getCount());
        // After the update, the stored time equals the archive's modification time, so the same
        // archive is not offered again.
        assertEquals(zip.lastModified(), prefs().getLong("update_time_ms", 0));
    }

    @Test
    public void updateCheckFindsOnlyANewerArchive() throws Exception {
        long time = new File(serve("prod"), "prod/Dota2.zip").lastModified();
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        // Equal times mean the archive is not newer, so no update is reported.
        prefs().edit().putLong("update_time_ms", time).commit();
        dataManager.checkUpdateAvailable(recorder());
        assertFalse(replies(1).get(0).getBoolean("data"));

        // Stored time one millisecond older: an update is found, and the reply carries the
        // archive's time as updateTime.
        prefs().edit().putLong("update_time_ms", time - 1).commit();
        dataManager.checkUpdateAvailable(recorder());
        assertTrue(replies(2).get(1).getBoolean("data"));
        assertEquals(time, replies.get(1).getLong("updateTime"));

        // With no archive served, the check replies that there is no update.
        serve();
        dataManager.checkUpdateAvailable(recorder());
        assertFalse(replies(3).get(2).getBoolean("data"));
    }

    @Test
    public void betaSettingTakesEveryDownloadFromBeta() throws Exception {
        // Only the beta folder exists, so any request that succeeds must have read from it.
        serve("beta");
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        prefs().edit().putBoolean("beta", true).commit();
        dataManager.checkUpdateAvailable(recorder());
        dataManager.downloadImage(recorder());
        dataManager.downloadUpdate(recorder(), recorder());
        // Each of the three result replies must be positive, either an available update (data) or
        // a successful download.
        for (Bundle reply : replies(3))
            assertTrue(reply.getBoolean("data") || reply.getBoolean("success"));

        replies.clear();
        // With beta off, the same calls look elsewhere; prod is not served, so both downloads must
        // fail.
        prefs().edit().putBoolean("beta", false).commit();
        dataManager.downloadImage(recorder());
        dataManager.downloadUpdate(recorder(), recorder());
        for (Bundle reply : replies(2))
            assertFalse(reply.getBoolean("success"));
    }

    @Test
    public void unpackingReplacesLocalData() throws Exception {
        // A stale file placed beforehand must be gone after the update, showing the archive
        // replaces the local Dota2 folder's contents.
        File old = files("Dota2/Heroes/old.json");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        serve("prod");

        new DataManager(RuntimeEnvironment.getApplication()).downloadUpdate(recorder(), recorder());
        assertTrue(replies(1).get(0).getBoolean("success"));
        assertFalse(old.exists());
        assertTrue(files("Dota2/Heroes/invoker.json").exists() && files("Dota2/hero_list.json").exists());
    }

    @Test
    public void unpackingNeedsNoFolderEntriesAndReportsABrokenArchive() throws Exception {
        File zip = new File(serve("prod"), "prod/Dota2.zip");
        // The whole archive is read into memory first because the same file is rewritten below.
        byte[] whole = Files.readAllBytes(zip.toPath());
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(whole));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // Copies only file entries and drops directory entries, so unpacking must create
            // parent folders itself.
            if (!entry.isDirectory()) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(in.readAllBytes());
            }
        }
        out.close();
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        dataManager.downloadUpdate(recorder(), recorder());
        assertTrue(replies(1).get(0).getBoolean("success"));
        assertTrue(files("Dota2/Heroes/invoker.json").exists() && files("Dota2/hero_list.json").exists());

        // A one-entry archive whose data is the entire original archive, cut to 100 bytes below.
        ByteArrayOutputStream broken = new ByteArrayOutputStream();
        out = new ZipOutputStream(broken);
        out.putNextEntry(new ZipEntry("Dota2/hero_list.json"));
        out.write(whole);
        out.close();
        Files.write(zip.toPath(), Arrays.copyOf(broken.toByteArray(), 100)); // ends inside the entry's data
        dataManager.downloadUpdate(recorder(), recorder());
        // The truncated archive must produce a failure reply, not success.
        assertFalse(replies(2).get(1).getBoolean("success"));
    }
}
