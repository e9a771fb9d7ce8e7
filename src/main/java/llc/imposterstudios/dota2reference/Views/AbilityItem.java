/*
 * Builds a card for one ability that an item grants. It inflates a fixed layout, sets the name and
 * description, and tints the header and body by item category or ability kind. It removes the mana
 * and cooldown rows when those values are blank, then appends one text line for each extra
 * key/value stat. All of this happens in the constructor, so the card does not change once it is
 * built.
 */
package llc.imposterstudios.dota2reference.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.Objects.Item;
import llc.imposterstudios.dota2reference.R;

public class AbilityItem extends LinearLayout{
    public AbilityItem(Context context) {
        super(context);
    }

    public AbilityItem(Context context, Ability ability, Item item) {
        super(context);

        // Inflating into this attaches the layout's children to this view, which the findViewById
        // lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.ability_item_view, this);

        RelativeLayout abilityHeader = (RelativeLayout)findViewById(R.id.ability_header);
        LinearLayout abilityBody = (LinearLayout)findViewById(R.id.ability_body);
        LinearLayout abilityManaLayout = (LinearLayout)findViewById(R.id.ability_mana_layout);
        LinearLayout abilityCooldownLayout = (LinearLayout)findViewById(R.id.ability_cooldown_layout);
        LinearLayout abilityKVPairContainer = (LinearLayout)findViewById(R.id.ability_kvpair_container);

        TextView abilityName = (TextView)findViewById(R.id.ability_name);
        TextView abilityManacost = (TextView)findViewById(R.id.ability_manacost);
        TextView abilityCooldown = (TextView)findViewById(R.id.ability_cooldown);
        TextView abilityDescription = (TextView)findViewById(R.id.ability_description);

        abilityName.setText(ability.name);
        abilityDescription.setText(ability.description);

        // The colour is chosen in order: a Consumables item wins first, whatever the ability kind.
        // Otherwise Passive or Aura abilities get the grey palette and anything else gets the blue
        // one. item.type and ability.ability are used without null checks, so both must be set.
        if (item.type.equalsIgnoreCase("Consumables")) {
            abilityHeader.setBackgroundColor(Color.parseColor("#4CAF50"));
            abilityBody.setBackgroundColor(Color.parseColor("#A5D6A7"));
        } else if (ability.ability.equalsIgnoreCase("Passive") || ability.ability.equalsIgnoreCase("Aura")) {
            abilityHeader.setBackgroundColor(Color.parseColor("#607D8B"));
            abilityBody.setBackgroundColor(Color.parseColor("#B0BEC5"));
        } else {
            abilityHeader.setBackgroundColor(Color.parseColor("#3F51B5"));
            abilityBody.setBackgroundColor(Color.parseColor("#9FA8DA"));
        }

        // Null and empty both count as missing here, and the whole mana row is removed with GONE
        // rather than left showing an empty value.
        if (ability.manacost != null && !ability.manacost.isEmpty()) {
            abilityManacost.setText(ability.manacost);
        } else {
            abilityManaLayout.setVisibility(View.GONE);
        }

        // Same rule as mana: a null or empty cooldown removes its row.
        if (ability.cooldown != null && !ability.cooldown.isEmpty()) {
            abilityCooldown.setText(ability.cooldown);
        } else {
            abilityCooldownLayout.setVisibility(View.GONE);
        }

        // kvpairs is a HashMap, so the lines come in its iteration order, not sorted. For example,
        // Radius and Duration may appear in either order.
        for (String key : ability.kvpairs.keySet()) {
            TextView tv = new TextView(context);
            tv.setTextColor(Color.WHITE);
            // The key stays plain text while the value is placed as-is inside bold white HTML, so
            // any markup in the value is rendered.
            tv.setText(Html.fromHtml(key + ": <b><font color=\"#ffffff\">" + ability.kvpairs.get(key) + "</font></b>"));
            abilityKVPairContainer.addView(tv);
        }
    }
}
