package llc.imposterstudios.dota2reference;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import java.util.ArrayList;

import llc.imposterstudios.dota2reference.Objects.DBInfo;
import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.Objects.Item;

/**
 * The app's loaded data, shared by every screen: DotaJSONParser fills the hero and item lists,
 * MainActivityNav sets the local DB info and the analytics client.
 */
public class Dota2Heroes {
    public static ArrayList<Hero> heroes = new ArrayList<Hero>();
    public static ArrayList<Item> items = new ArrayList<Item>();
    public static DBInfo localDBInfo;
    public static MobileAnalyticsManager analytics;

    /**
     * Returns null when no hero has that id.
     */
    public static Hero getHeroById(int id) {
        for (Hero hero : heroes) {
            if (hero.id == id)
                return hero;
        }
        return null;
    }

    public static Item getItemById(int id) {
        for (Item item : items) {
            if (item.id == id)
                return item;
        }
        return null;
    }

    public static Item getItemByNormalizedName(String normName) {
        for (Item item : items) {
            if (item.normName.equals(normName))
                return item;
        }
        return null;
    }
}
