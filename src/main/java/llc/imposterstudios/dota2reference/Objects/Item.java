/*
 * Holds one item: text fields, named stats, bonuses and attached abilities. Its recipe links in
 * both directions are stored as name strings. Equality, as with heroes, depends only on id.
 */
package llc.imposterstudios.dota2reference.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Item {
    public int id;
    public String name, type, image, normName, lore;
    public byte purchaseLocations = 0x00;
    public Map<String, String> attributes = new HashMap<String, String>();
    public ArrayList<String> bonuses = new ArrayList<String>();
    public ArrayList<String> builtFrom = new ArrayList<String>();
    public ArrayList<String> buildsInto = new ArrayList<String>();
    public ArrayList<Ability> abilities = new ArrayList<Ability>();

    /**
     * Matches any Item with the same id, whatever its other fields hold. A null or a non-Item
     * argument gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null && object instanceof Item)
        {
            isEqual = (this.id == ((Item) object).id);
        }

        return isEqual;
    }
}
