/*
 * One talent row: a level number, the choice strings and the selected string.
 */
package llc.imposterstudios.dota2reference.Objects;

import java.util.ArrayList;

public class Talent {
    public int level;
    public String selected;
    public ArrayList<String> choices = new ArrayList<String>();
}
