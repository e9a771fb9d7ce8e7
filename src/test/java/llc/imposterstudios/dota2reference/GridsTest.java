/*
 * Drives the hero and item grids of the main activity. It covers card images, case-insensitive
 * search, tapping a card into its detail screen, long-press favourites kept in shared preferences,
 * shop text on the item screen, and back navigation ending in an exit prompt. Several static
 * helpers here are reused by other tests: FirstRunTest calls search. The base-class helper shown()
 * joins visible text with "|" after each piece, for example "Invoker|Vexwing|". The names and
 * orders asserted here follow the data the first launch loads.
 */
package llc.imposterstudios.dota2reference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GridsTest extends BrowseTestCase {
    /**
     * Sets the query without submitting it, then idle() lets the filter run before callers read
     * the grid.
     */
    static void search(MainActivityNav app, String query) {
        Toolbar toolbar = (Toolbar) app.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    /**
     * The hero grid is fetched first, as the other tests do after start, before the drawer
     * switches to the items screen.
     */
    static GridView itemGrid(MainActivityNav app) {
        heroGrid(app);
        drawer(app, R.id.drawer_item_items);
        return (GridView) app.findViewById(R.id.item_grid);
    }

    /** Cards have images; the query leaves one card; returns the name its tap opens; clearing shows all. */
    static String filterTapAndClear(MainActivityNav app, GridView grid, String all, String query, Class<? extends Activity> type, int name) {
        // The all argument uses shown()'s format, so it must end with "|".
        assertEquals(all, shown(grid));
        for (int i = 0; i < grid.getChildCount(); i++)
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.type_view_image)).getDrawable());
        search(app, query);
        // Only matching cards stay as grid children, so the query must match exactly one name.
        assertEquals(1, grid.getChildCount());
        card(grid, 0).performClick();
        // follow() picks up the activity the tap launched; name is the id of the view holding its
        // title.
        String opened = text(follow(app, type), name);
        // An empty query must bring back every card in the original order.
        search(app, "");
        assertEquals(all, shown(grid));
        return opened;
    }

    static Object favourites(MainActivityNav app) {
        // The file name and key must match what the app writes; the result is null if nothing was
        // ever stored.
        return app.getSharedPreferences("llc.imposterstudios.dota2reference.PREFERENCES", 0).getStringSet("favorite_heroes", null);
    }

    static int star(GridView grid, int position) {
        // Returns VISIBLE for a favourite card and INVISIBLE otherwise.
        return grid.getChildAt(position).findViewById(R.id.type_view_favorite).getVisibility();
    }

    static String shop(String item) {
        // Builds the item screen straight from the item's id extra, without going through the
        // grid.
        Intent intent = new Intent().putExtra("id", Dota2Heroes.getItemByNormalizedName(item).id);
        return text(Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get(), R.id.item_shop);
    }

    @Test
    public void heroGridShowsCardsFiltersIgnoringCaseAndOpensTappedHero() {
        MainActivityNav app = start().get();
        // The mixed-case "iNV" still matches Invoker, which shows that matching ignores case.
        assertEquals("Invoker", filterTapAndClear(app, heroGrid(app), "Bramble Knight|Invoker|Vexwing|", "iNV",
                HeroViewActivity.class, R.id.hero_view_action_bar_name));
    }

    @Test
    public void longPressMarksAndUnmarksFavouriteKeptInPreferencesAcrossRestart() {
        MainActivityNav app = start().get();
        // The long click must report that it was consumed; position 1 is Invoker in grid order.
        assertTrue(card(heroGrid(app), 1).performLongClick());
        assertEquals("[Invoker]", favourites(app).toString());

        // Clearing the static lists makes the second start rebuild the grid, so Invoker's star can
        // only come from the stored preference.
        Dota2Heroes.heroes.clear();
        Dota2Heroes.items.clear();
        GridView grid = heroGrid(start().get());
        assertEquals(View.INVISIBLE, star(grid, 0));
        assertEquals(View.VISIBLE, star(grid, 1));
        card(grid, 1).performLongClick();
        assertEquals(View.INVISIBLE, star(grid, 1));
        // Unmarking the only favourite leaves an empty set stored rather than a missing key, which
        // would print as null.
        assertEquals("[]", favourites(app).toString());
    }

    @Test
    public void itemGridShowsCardsFiltersAndOpensTappedItem() {
        MainActivityNav app = start().get();
        // "sTORM" matches Stormcaller Staff alone; Tempest Crown does not contain it.
        assertEquals("Stormcaller Staff", filterTapAndClear(app, itemGrid(app), "Gauntlets of Vigor|Healing Draught|Mystic Orb|"
                + "Stormcaller Staff|Swift Boots|Tempest Crown|", "sTORM", ItemViewActivity.class, R.id.item_view_action_bar_name));
    }

    @Test
    public void itemScreenShowsItemAndOpensItsComponents() {
        MainActivityNav app = start().get();
        // Position 3 in the item grid is Stormcaller Staff.
        card(itemGrid(app), 3).performClick();
        ItemViewActivity staff = follow(app, ItemViewActivity.class);
        assertNotNull(((ImageView) staff.findViewById(R.id.item_image)).getDrawable());
        // The lore view's parent holds the whole detail panel: the cost after two non-breaking
        // spaces, shop text, lore, stats, then the active ability.
        assertTrue(shown((View) staff.findViewById(R.id.item_lore).getParent()).startsWith("\u00a0\u00a02150|Requires Secret Shop|"
                + "Bought from Caster|A staff that crackles when the weather turns.|+10 Strength|+8 Mana Regeneration|"
                + "Static Burst|Cooldown:|18|Mana:|100|Zaps a target enemy.|"));
        assertEquals(Color.parseColor("#6A1B9A"), colour(staff.findViewById(R.id.item_view_toolbar)));
        ViewGroup from = group(staff, R.id.item_built_from_container);
        // In the built-from row, child 2 carries the recipe icon and child 1 is a component card.
        assertEquals(R.drawable.icon_recipe, shadowOf(((ImageView) from.getChildAt(2)).getDrawable()).getCreatedFromResId());
        from.getChildAt(1).performClick();
        assertEquals("Mystic Orb", openedItem(staff));
        group(staff, R.id.item_builds_into_container).getChildAt(0).performClick();
        assertEquals("Tempest Crown", openedItem(staff));
        // The component area's background must be a bitmap drawable.
        assertTrue(staff.findViewById(R.id.item_component_container).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void shopTextFollowsPurchaseBitsAndSecretShopComponents() {
        heroGrid(start().get());
        // Main Shop and Side Shop are joined with "◆" when an item has both.
        assertEquals("Main Shop ◆ Side Shop", shop("gauntlets_of_vigor"));
        assertEquals("Secret Shop", shop("mystic_orb"));
        assertEquals("Main Shop", shop("swift_boots"));
        // Tempest Crown's text comes from its component Mystic Orb, which is sold only in the
        // Secret Shop.
        assertEquals("Requires Secret Shop", shop("tempest_crown"));
        // Changing Mystic Orb's purchase bits makes Tempest Crown's text empty, which shows the
        // requirement came from the component.
        Dota2Heroes.getItemByNormalizedName("mystic_orb").purchaseLocations = 1;
        assertEquals("", shop("tempest_crown"));
    }

    @Test
    public void backReturnsToHeroGridThenAsksBeforeExit() {
        MainActivityNav app = start().get();
        heroGrid(app);
        // Each of these screens replaces the hero grid, and one back press must restore the grid
        // and its title.
        for (int item : new int[] {R.id.drawer_item_items, R.id.drawer_item_about, R.id.drawer_item_settings}) {
            drawer(app, item);
            assertNull(app.findViewById(R.id.hero_grid));
            app.onBackPressed();
            idle();
            assertNotNull(app.findViewById(R.id.hero_grid));
            assertEquals(app.getString(R.string.heroes_text), ((Toolbar) app.findViewById(R.id.toolbar)).getTitle());
        }
        // Back on the hero grid asks for confirmation, and confirming finishes the activity.
        app.onBackPressed();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.exit_app_dialog_text) + "|", shown(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.isFinishing());

        // A fresh start after exiting still reaches the hero grid with the no-data layout hidden.
        app = start().get();
        heroGrid(app);
        assertEquals(View.GONE, app.findViewById(R.id.no_data_layout).getVisibility());
    }
}
