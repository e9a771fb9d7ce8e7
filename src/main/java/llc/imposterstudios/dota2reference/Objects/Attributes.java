/*
 * Holds a hero's base combat and attribute stats, each kept as an unparsed string.
 */
package llc.imposterstudios.dota2reference.Objects;

public class Attributes {
    public String base_dmg, base_attack_time, base_armor, magic_resistance, move_speed, attack_range, missile_speed, strength, strength_gain, intelligence, agility, agility_gain, intelligence_gain, turn_rate, sight_range;
}
