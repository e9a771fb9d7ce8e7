/*
 * Launches the main activity and checks what the first run leaves behind. A normal launch should
 * leave hero files on disk and a three-card hero grid. A launch whose storage root points
 * elsewhere should leave an error dialog over the no-data screen. Each test reads the static
 * Dota2Heroes lists directly, so their contents reflect whatever the launch loaded.
 */
package llc.imposterstudios.dota2reference;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import llc.imposterstudios.dota2reference.Objects.Hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstRunTest extends AppTestCase {

    @Test
    public void firstRunDownloadsUnpacksParsesAndShowsHeroGrid() {
        MainActivityNav activity = start().get();
        GridView grid = heroGrid(activity);

        File files = activity.getFilesDir();
        // Both the list file and a per-hero file must be under the files folder, so the download
        // was unpacked as well as fetched.
        assertTrue(new File(files, "Dota2/hero_list.json").exists());
        assertTrue(new File(files, "Dota2/Heroes/invoker.json").exists());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Bramble Knight", ((Hero) grid.getAdapter().getItem(0)).name);
        assertEquals("Invoker", ((Hero) grid.getAdapter().getItem(1)).name);
        assertEquals("Vexwing", ((Hero) grid.getAdapter().getItem(2)).name);
        // Six items load together with the three heroes.
        assertEquals(6, Dota2Heroes.items.size());
        assertEquals(activity.getString(R.string.heroes_text), ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void failedDownloadShowsErrorOverNoDataScreen() {
        // The property is set before start(), so the launch reads the changed storage root and
        // finds nothing to download.
        System.setProperty("firebase.storage.root", new File("target/no-storage").getAbsolutePath());
        MainActivityNav activity = start().get();

        AlertDialog dialog = (AlertDialog) latestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.download_db_error_text), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
        assertTrue(Dota2Heroes.heroes.isEmpty());
        // The search call only has to finish without an exception.
        GridsTest.search(activity, "inv"); // no grid to filter before any data has loaded
    }
}
