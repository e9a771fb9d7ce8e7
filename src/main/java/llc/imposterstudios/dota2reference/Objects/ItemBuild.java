/*
 * Names one group within an item build and lists its items by name.
 */
package llc.imposterstudios.dota2reference.Objects;

import java.util.ArrayList;

public class ItemBuild {
    public String name;
    public ArrayList<String> items = new ArrayList<String>();
}
