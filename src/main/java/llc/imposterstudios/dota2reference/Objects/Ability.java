/*
 * Holds the data for one ability as plain string fields, with an optional drawable, extra
 * key/value stats and a loadout flag.
 */
package llc.imposterstudios.dota2reference.Objects;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class Ability {
    public String name, image, lore, manacost, cooldown, description, tooltip, ability, affects, damage, dispellable, spellImmunity, linkens, root, illusions, _break, aghanimUpgrade, audio_file;
    public Drawable image_drawable;
    public Map<String, String> kvpairs = new HashMap<String, String>();
    /**
     * The views filter on this flag: abilities marked true get skill-build rows, and false ones
     * appear only in the extra-spells dialog.
     */
    public boolean showInLoadout = true;
}
