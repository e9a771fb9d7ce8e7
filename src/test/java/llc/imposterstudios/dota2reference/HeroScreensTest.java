/*
 * Opens hero detail screens by tapping hero cards and checks each tab. It covers the toolbar
 * colour by attribute and keeping tabs and pager in step. It also covers the spells tab with
 * details, talents and invoked spells, build selection and highlighting, and the lore sections
 * that expand and collapse. openHero starts a new main activity on every call and follows the
 * intent its tap launched. tabs() selects a tab and then idles, so the page's fragment views exist
 * before they are looked up.
 */
package llc.imposterstudios.dota2reference;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;

import llc.imposterstudios.dota2reference.Fragments.BuildsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeroScreensTest extends BrowseTestCase {

    /** Grid order: 0 Bramble Knight, 1 Invoker, 2 Vexwing. */
    static HeroViewActivity openHero(int position) {
        // Each call gets its own main activity, so one test can open two heroes one after the
        // other.
        MainActivityNav app = start().get();
        card(heroGrid(app), position).performClick();
        return follow(app, HeroViewActivity.class);
    }

    static TabLayout tabs(HeroViewActivity hero, int select) {
        TabLayout tabs = (TabLayout) hero.findViewById(R.id.hero_view_tab_layout);
        // Selecting the tab moves the pager, and idle() lets that page's fragment be created.
        tabs.getTabAt(select).select();
        idle();
        return tabs;
    }

    static void tapSpell(HeroViewActivity hero, int i) {
        // Spell icons are children of the container in display order; tapping one fills the detail
        // views.
        group(hero, R.id.spells_list_container).getChildAt(i).performClick();
        idle();
    }

    @Test
    public void heroScreenColoursByAttributeKeepsTabsAndPagerInStepAndGoesBack() {
        HeroViewActivity knight = openHero(0);
        TabLayout tabs = tabs(knight, 2);
        ViewPager pager = (ViewPager) knight.findViewById(R.id.hero_pager);
        assertEquals("Bramble Knight", text(knight, R.id.hero_view_action_bar_name));
        // Bramble Knight gets red; Vexwing's green tabs further down show that the colour changes
        // with the hero.
        assertEquals(Color.parseColor("#F44336"), colour(knight.findViewById(R.id.hero_view_toolbar)));
        // Knight shows three tabs, while Vexwing further down has no Builds tab.
        assertEquals("Spells|Builds|Lore|", shown(tabs));
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager must move the tab selection too, the opposite direction to tabs().
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        knight.findViewById(R.id.hero_view_back).performClick();
        assertTrue(knight.isFinishing());

        HeroViewActivity vexwing = openHero(2);
        tabs = tabs(vexwing, 1);
        assertEquals(Color.parseColor("#4CAF50"), colour(tabs));
        assertEquals("Spells|Lore|", shown(tabs));
        assertEquals("Vexwing the Storm Harrier", text(vexwing, R.id.hero_long_name));
    }

    @Test
    public void spellsTabShowsTappedAbilityTalentsAndInvokedSpells() {
        HeroViewActivity knight = openHero(0);
        // Spell 3 carries the Aghanim's Scepter upgrade text.
        tapSpell(knight, 3);
        assertEquals("AGHANIM'S SCEPTER UPGRADE: Overgrowth also roots enemies in the area.", text(knight, R.id.spell_aghanims));
        tapSpell(knight, 0);
        // The info panel runs: name, type lines, per-level cooldown and mana, attribute rows,
        // notes separated by newlines, then lore.
        assertEquals("THORN BASH|ABILITY: Unit Target|AFFECTS: Enemy Units|DAMAGE: Physical|"
                + "Strikes a target with a thorny shield, stunning it.|Cooldown:|12/11/10/9|Mana:|90/100/110/120|"
                + "CAST RANGE|: 200|DAMAGE|: 80/120/160/200|STUN DURATION|: 1.2/1.4/1.6/1.8|Not blocked by Spell Immunity.\n"
                + "Blocked by Linken's Sphere.\nCannot be used by Illusions.\nPartially Dispellable.|Every branch remembers a blow.|",
                shown(knight.findViewById(R.id.spell_info)));
        tapSpell(knight, 4);
        // Tapping position 4 leaves the info panel with no text.
        assertEquals("", shown(knight.findViewById(R.id.spell_info)));
        // Row 3 of the talent list is the level-10 row: left choice, the level, then the right
        // choice.
        assertEquals("+15 Damage|10|+3 Armor|", shown(group(knight, R.id.hero_talent_list).getChildAt(3)));

        HeroViewActivity invoker = openHero(1);
        tapSpell(invoker, 3);
        // Invoker's spell 3 has a button that opens a dialog listing its invoked spells.
        assertEquals("Show Invoked Spells|", shown(invoker.findViewById(R.id.show_more_spells)));
        invoker.findViewById(R.id.show_more_spells).performClick();
        ViewGroup spells = (ViewGroup) latestDialog().findViewById(R.id.more_spells_list);
        String names = "";
        for (int i = 0; i < spells.getChildCount(); i++)
            names += ((TextView) spells.getChildAt(i).findViewById(R.id.spell_name)).getText() + "|";
        assertEquals("COLD SNAP|SUN STRIKE|TORNADO|", names);
    }

    @Test
    public void spellPointerAndDetailsSkipHiddenAbilities() {
        MainActivityNav app = start().get();
        heroGrid(app);
        // Moves Invoker's fifth ability into second place in the shared static list before the
        // hero screen opens, so the screen is built from the reordered list.
        Dota2Heroes.heroes.get(1).abilities.add(1, Dota2Heroes.heroes.get(1).abilities.remove(4));
        card(heroGrid(app), 1).performClick();
        HeroViewActivity invoker = follow(app, HeroViewActivity.class);
        String names = "";
        int[] apex = new int[5];
        for (int i = 0; i < apex.length; i++) {
            tapSpell(invoker, i);
            names += text(invoker, R.id.spell_name) + "|";
            BitmapDrawable bg = (BitmapDrawable) invoker.findViewById(R.id.spell_canvas_view).getBackground();
            // Reads the x of the first point of the first path drawn on the spell canvas bitmap;
            // this x is where the pointer sits for the tapped spell.
            apex[i] = (int) Float.parseFloat(shadowOf(bg.getBitmap()).getDescription().split("Path \\[Point\\(")[1].split(",")[0]);
        }
        // The displayed names stay in this order even though the list was reordered.
        assertEquals("QUAS|WEX|EXORT|INVOKE|INVOKE|", names);
        // The positions must be evenly spaced: if apex[0] were 40 and apex[1] 100, apex[4] would
        // have to be 40 + 4·60 = 280.
        assertTrue(apex[1] > apex[0]);
        for (int i = 0; i < apex.length; i++)
            assertEquals(apex[0] + i * (apex[1] - apex[0]), apex[i]);
    }

    @Test
    public void buildsTabShowsTappedBuildWithItemsSkillsAndTalents() {
        HeroViewActivity knight = openHero(0);
        tabs(knight, 1);
        ViewGroup builds = group(knight, R.id.builds_list);
        int[] icons = {R.drawable.icon_carry, R.drawable.icon_pusher, R.drawable.icon_jungler, R.drawable.icon_support};
        // Tapping build 3 selects it, so that row turns gold (#FFD700) while the others stay
        // white.
        builds.getChildAt(3).performClick();
        idle();
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], shadowOf(((ImageView) builds.getChildAt(i).findViewById(R.id.build_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(Color.parseColor(i == 3 ? "#FFD700" : "#ffffff"), colour(builds.getChildAt(i)));
        }
        assertEquals("STARTING ITEMS|CORE ITEMS|", shown(knight.findViewById(R.id.item_build_view)));
        ViewGroup skills = group(knight, R.id.skill_build_container);
        String marked = "";
        for (int i = 0; i < skills.getChildCount(); i++) {
            ViewGroup levels = (ViewGroup) skills.getChildAt(i).findViewById(R.id.skill_build_view_level_container);
            // The first child of every skill row holds 25 slots, one for each hero level.
            assertEquals(25, ((ViewGroup) levels.getChildAt(0)).getChildCount());
            // Whitespace and separators collapse so each row becomes just its marked levels, for
            // example "2 8 9".
            marked += shown(levels).replaceAll("[\\s|]+", " ").trim() + "|";
        }
        // Five ability rows; the first row is learned only at level 4.
        assertEquals("4|2 8 9|1 3 5 7|6|10|", marked);
        ViewGroup talents = group(knight, R.id.hero_talent_build_list);
        String gold = "";
        // Reads both columns of each talent row: an even i reads the left choice of row i/2 and an
        // odd i the right one. A gold choice is a picked talent.
        for (int i = 0; i < talents.getChildCount() * 2; i++) {
            TextView choice = (TextView) talents.getChildAt(i / 2).findViewById(i % 2 == 0 ? R.id.talent_list_row_c1 : R.id.talent_list_row_c2);
            gold += choice.getCurrentTextColor() == Color.parseColor("#FFD700") ? choice.getText() + "|" : "";
        }
        // One picked talent per row across four rows.
        assertEquals("Overgrowth Heals Allies|+1s Rooting Stomp Duration|+250 Health|+3 Armor|", gold);

        group(knight, R.id.item_build_category_items).getChildAt(0).performClick();
        assertEquals("Healing Draught", openedItem(knight));
        // Vexwing has no builds, so a fragment added for Vexwing shows the no-builds view.
        // commitNow attaches it at once, so getView() is ready.
        BuildsFragment none = new BuildsFragment();
        none.setHero(Dota2Heroes.heroes.get(2));
        knight.getSupportFragmentManager().beginTransaction().add(none, null).commitNow();
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.build_view_no_builds).getVisibility());
    }

    @Test
    public void loreTabShowsHeroAndTogglesStatsAndBiography() {
        HeroViewActivity knight = openHero(0);
        tabs(knight, 2);
        assertNotNull(((ImageView) knight.findViewById(R.id.hero_image)).getDrawable());
        assertNotNull(((ImageView) knight.findViewById(R.id.hero_icon)).getDrawable());
        // Long name, roles joined by "◆", then the two section headers.
        assertEquals("Thornwald the Bramble Knight|Carry ◆ Durable ◆ Initiator|Stats|Biography|",
                shown(knight.findViewById(R.id.about_page_scroll_view)));
        // Base strength followed by gain per level.
        assertEquals("24 + 3.2", text(knight, R.id.attribute_strength));
        assertEquals("A sample knight grown from an old hedge. He guards the test lane.", text(knight, R.id.hero_lore));
        // The ids come in threes: a section, the control that expands it, and the body that
        // collapses it.
        int[] ids = {R.id.stats_expandable_layout, R.id.stats_layout_control, R.id.stats_layout,
                R.id.biography_expandable_layout, R.id.biography_layout_control, R.id.biography_layout};
        for (int i = 0; i < ids.length; i += 3) {
            ExpandableLayout section = (ExpandableLayout) knight.findViewById(ids[i]);
            // Tapping the control expands the section, and tapping its body collapses it again.
            knight.findViewById(ids[i + 1]).performClick();
            assertTrue(section.isExpanded());
            knight.findViewById(ids[i + 2]).performClick();
            assertTrue(!section.isExpanded());
        }
    }
}
