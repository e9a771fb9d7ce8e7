/*
 * Describes one saved hero build: named item groups, one skill entry per level and the talent
 * picks.
 */
package llc.imposterstudios.dota2reference.Objects;

import java.util.ArrayList;

public class HeroBuild {
    public String name, date;
    public ArrayList<ItemBuild> itemBuild = new ArrayList<ItemBuild>();
    public ArrayList<String> skillBuild = new ArrayList<String>();
    public ArrayList<String> talentBuild = new ArrayList<String>();

    /**
     * Pre-fills 25 empty entries, so skillBuild.get(i) works for every index from 0 to 24.
     * SkillBuildItem draws one cell for each entry.
     */
    public HeroBuild() {
        for (int i = 0; i < 25; i++) {
            skillBuild.add("");
        }
    }
}
