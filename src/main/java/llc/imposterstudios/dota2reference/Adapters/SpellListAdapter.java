/*
 * Declares an empty class in the adapters package with no members.
 */
package llc.imposterstudios.dota2reference.Adapters;

public class SpellListAdapter {
}
