/*
 * Runs the app once and reports its first screen. After the hero grid appears, it prints the
 * toolbar title and every hero name from the grid's adapter, then draws the whole window into a
 * bitmap and writes it as a PNG.
 */
package llc.imposterstudios.dota2reference;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import llc.imposterstudios.dota2reference.Objects.Hero;

/**
 * The README's start command (mvn test -Dtest=AppStart): launches MainActivityNav as the launcher
 * would, prints what the first screen shows and saves a picture of it as target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void launch() throws Exception {
        // Sets a fixed device ID before launch so code reading ANDROID_ID gets a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9d81b04e75");
        MainActivityNav activity = start().get();
        GridView grid = heroGrid(activity);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            System.out.println("Hero: " + ((Hero) grid.getAdapter().getItem(i)).name);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, and native graphics mode makes
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/first-screen.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/first-screen.png");
    }
}
