package llc.imposterstudios.dota2reference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers to follow taps through the grids and the hero and item screens. */
abstract class BrowseTestCase extends AppTestCase {

    /** Texts of the visible TextViews under v in layout order, each followed by "|". */
    static String shown(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += shown(((ViewGroup) v).getChildAt(i));
        return v.getVisibility() == View.VISIBLE ? s : "";
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ViewGroup group(Activity a, int id) {
        return (ViewGroup) a.findViewById(id);
    }

    static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static View card(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.type_view_layout);
    }

    /** Opens the activity that the last tap in from started, with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String openedItem(Activity from) {
        return text(follow(from, ItemViewActivity.class), R.id.item_view_action_bar_name);
    }
}
