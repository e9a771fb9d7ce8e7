/*
 * Pairs a date string with the description of one change entry.
 */
package llc.imposterstudios.dota2reference.Objects;

public class Changelog {
    public String date;
    public String description;
}
