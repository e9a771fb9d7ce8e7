package llc.imposterstudios.dota2reference.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one hero: an id, text and asset names, named stats, talents, roles, abilities and saved
 * builds. Two enums give its primary attribute and its attack style. Every collection starts empty
 * rather than null.
 */
public class Hero {
    public int id;
    public TYPE type;
    public String audio_file, name, longName, normName, image, icon, portrait, lore, audio_transcription;
    public Map<String, String> attributes = new HashMap<String, String>();
    public ArrayList<Talent> talents = new ArrayList<Talent>();
    public boolean isFavorite = false;
    public CLASS heroClass;
    public ArrayList<String> roles = new ArrayList<String>();
    public ArrayList<Ability> abilities = new ArrayList<Ability>();
    public ArrayList<HeroBuild> heroBuilds = new ArrayList<HeroBuild>();

    public enum TYPE {
        STRENGTH, INTELLIGENCE, AGILITY
    }

    public enum CLASS {
        MELEE, RANGED, BOTH
    }

    /**
     * Equality depends on id alone, so two Hero objects with id 7 match whatever their names or
     * lists hold. A null or a non-Hero argument gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null && object instanceof Hero)
        {
            isEqual = (this.id == ((Hero) object).id);
        }

        return isEqual;
    }
}
