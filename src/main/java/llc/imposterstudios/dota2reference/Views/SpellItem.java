/*
 * Renders a full card for one ability: icon, name, labelled target, affects and damage lines,
 * spell-immunity and dispel status, upgrade note, cooldown, mana, lore, description, tooltip and a
 * sorted list of extra stats. Each optional section is shown only when its field is non-null and
 * is hidden with GONE otherwise. Text that may hold an upgraded value goes through
 * handleAghsUpgradeText, which turns the part in parentheses into a bullet and green HTML before
 * Html.fromHtml renders it. All of the work happens in the constructor.
 */
package llc.imposterstudios.dota2reference.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.SortedSet;
import java.util.TreeSet;

import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.R;

public class SpellItem extends LinearLayout{
    /**
     * Kept so that handleAghsUpgradeText can read its string resource.
     */
    Context context;
    ImageView spellImage;
    TextView spellName, spellAbility, spellTarget, spellDamage, spellAghs, spellDescription, spellCooldown, spellMana, spellLore, spellTooltip, spellSpellImmunity, spellDispellable;
    LinearLayout spellKVContainer, spellCooldownLayout, spellManaLayout, spellTooltipLayout;

    public SpellItem(Context context, Ability spell) {
        super(context);

        this.context = context;

        LayoutInflater.from(getContext()).inflate(R.layout.spell_item, this);

        spellImage = (ImageView)findViewById(R.id.spell_image);
        spellName = (TextView)findViewById(R.id.spell_name);
        spellAbility = (TextView)findViewById(R.id.spell_ability);
        spellTarget = (TextView)findViewById(R.id.spell_target);
        spellDamage = (TextView)findViewById(R.id.spell_damage);
        spellAghs = (TextView)findViewById(R.id.spell_aghanims);
        spellDescription = (TextView)findViewById(R.id.spell_description);
        spellCooldown = (TextView)findViewById(R.id.spell_cooldown);
        spellMana = (TextView)findViewById(R.id.spell_mana);
        spellLore = (TextView)findViewById(R.id.spell_lore);
        spellTooltip = (TextView)findViewById(R.id.spell_tooltip);
        spellSpellImmunity = (TextView)findViewById(R.id.spell_spell_immunity);
        spellDispellable = (TextView)findViewById(R.id.spell_dispel);
        spellKVContainer = (LinearLayout)findViewById(R.id.kvpair_container);
        spellCooldownLayout = (LinearLayout)findViewById(R.id.spell_cooldown_layout);
        spellManaLayout = (LinearLayout)findViewById(R.id.spell_mana_layout);
        spellTooltipLayout = (LinearLayout)findViewById(R.id.spell_tooltip_container);

        // The icon is read from /Dota2/hero_images/<image>.png in app storage. A file that can't
        // be decoded gives a null drawable and an empty image.
        spellImage.setImageDrawable(Drawable.createFromPath(context.getFilesDir() + "/Dota2/hero_images/" + spell.image + ".png"));

        // The name is used with no null check, so every ability passed in must have one.
        spellName.setText(spell.name.toUpperCase());

        // Only null is checked here: an empty string still shows the row, with an empty value
        // after the label.
        if (spell.ability != null) {
            spellAbility.setVisibility(View.VISIBLE);
            spellAbility.setText(Html.fromHtml(context.getString(R.string.ability_target).toUpperCase() + ": <font color=\"#999999\">" + handleAghsUpgradeText(spell.ability) + "</font>"));
        } else {
            spellAbility.setVisibility(View.GONE);
        }

        if (spell.affects != null) {
            spellTarget.setVisibility(View.VISIBLE);
            spellTarget.setText(Html.fromHtml(context.getString(R.string.ability_affects).toUpperCase() + ": <font color=\"#999999\">" + handleAghsUpgradeText(spell.affects) + "</font>"));
        } else {
            spellTarget.setVisibility(View.GONE);
        }

        if (spell.damage != null) {
            spellDamage.setVisibility(View.VISIBLE);
            spellDamage.setText(Html.fromHtml(context.getString(R.string.ability_damage).toUpperCase() + ": <font color=\"#999999\">" + handleAghsUpgradeText(spell.damage) + "</font>"));
        } else {
            spellDamage.setVisibility(View.GONE);
        }

        if (spell.spellImmunity != null) {
            spellSpellImmunity.setVisibility(View.VISIBLE);
            // Only the first character is tested, so "1" or any value starting with 1 reads YES.
            // An empty string throws at charAt(0).
            if (spell.spellImmunity.charAt(0) == '1') {
                spellSpellImmunity.setText(Html.fromHtml(context.getString(R.string.ability_spell_immunity).toUpperCase() + ": <font color=\"#8ec549\">YES</font>"));
            }
            // Only an exact "0" reads NO. Any other value that doesn't start with 1 leaves the
            // view visible with no text set here.
            if (spell.spellImmunity.equals("0")) {
                spellSpellImmunity.setText(Html.fromHtml(context.getString(R.string.ability_spell_immunity).toUpperCase() + ": NO"));
            }
        } else {
            spellSpellImmunity.setVisibility(View.GONE);
        }

        if (spell.dispellable != null) {
            spellDispellable.setVisibility(View.VISIBLE);
            // A leading 1 marks the ability as dispellable. Any other value shows the fixed red
            // "Cannot be dispelled" text.
            if (spell.dispellable.charAt(0) == '1') {
                if (spell.dispellable.contains(":")) {
                    // The text after the first colon becomes the red condition: "1:Strong only"
                    // shows "Strong only", and "1:a:b" shows only "a". A value of "1:" splits into
                    // a single part, so index 1 throws.
                    String condition = spell.dispellable.split(":")[1];
                    spellDispellable.setText(Html.fromHtml(context.getString(R.string.ability_dispellable).toUpperCase() + ": <font color=\"#eb212e\">" + condition + "</font>"));
                } else {
                    spellDispellable.setText(Html.fromHtml(context.getString(R.string.ability_dispellable).toUpperCase() + ": <font color=\"#999999\">YES</font>"));
                }
            } else {
                spellDispellable.setText(Html.fromHtml(context.getString(R.string.ability_dispellable).toUpperCase() + ": <font color=\"#eb212e\">Cannot be dispelled</font>"));
            }
        } else {
            spellDispellable.setVisibility(View.GONE);
        }

        if (spell.aghanimUpgrade != null) {
            spellAghs.setVisibility(View.VISIBLE);
            // This text is set as plain text, not HTML, unlike the labelled rows above.
            spellAghs.setText(context.getString(R.string.aghs_upgrade).toUpperCase() + ": " + spell.aghanimUpgrade);
        } else {
            spellAghs.setVisibility(View.GONE);
        }

        if (spell.cooldown != null) {
            spellCooldownLayout.setVisibility(View.VISIBLE);
            // Cooldown and mana go through Html.fromHtml so that the font tag added by
            // handleAghsUpgradeText is rendered.
            spellCooldown.setText(Html.fromHtml(handleAghsUpgradeText(spell.cooldown)));
        } else {
            spellCooldownLayout.setVisibility(View.GONE);
        }

        if (spell.manacost != null) {
            spellManaLayout.setVisibility(View.VISIBLE);
            spellMana.setText(Html.fromHtml(handleAghsUpgradeText(spell.manacost)));
        } else {
            spellManaLayout.setVisibility(View.GONE);
        }

        if (spell.lore != null) {
            spellLore.setVisibility(View.VISIBLE);
            spellLore.setText(spell.lore);
        } else {
            spellLore.setVisibility(View.GONE);
        }

        if (spell.description != null) {
            spellDescription.setVisibility(View.VISIBLE);
            spellDescription.setText(spell.description);
        } else {
            spellDescription.setVisibility(View.GONE);
        }

        if (spell.tooltip != null) {
            spellTooltipLayout.setVisibility(View.VISIBLE);
            spellTooltip.setText(spell.tooltip);
        } else {
            spellTooltipLayout.setVisibility(View.GONE);
        }

        // Clears the container first so that it holds only this ability's stats.
        spellKVContainer.removeAllViews();

        if (spell.kvpairs != null) {
            // Copying the keys into a TreeSet sorts them alphabetically, unlike the HashMap order
            // used in AbilityItem.
            SortedSet<String> keys = new TreeSet<String>(spell.kvpairs.keySet());
            for (String key : keys) {
                LinearLayout kvLayout = new LinearLayout(getContext());
                kvLayout.setOrientation(LinearLayout.VERTICAL);

                TextView k = new TextView(getContext()), v = new TextView(getContext());
                k.setTextColor(0xFF596E89);
                k.setTextSize(11);

                v.setTextColor(0xFF999999);
                v.setTextSize(11);

                String value = spell.kvpairs.get(key);

                k.setText(key.toUpperCase() + ":");
                // The leading tabs are meant to indent the value under its upper-cased key.
                v.setText(Html.fromHtml("\t\t" + handleAghsUpgradeText(value)));
                kvLayout.addView(k);
                kvLayout.addView(v);
                spellKVContainer.addView(kvLayout);
            }
        }
    }

    /**
     * Rewrites a value only when its upper-cased form contains the search string. It upper-cases
     * the value, removes the search string, and if a "(" appears after position 0, keeps the text
     * before it, adds a bullet, and wraps the rest in a green font tag, minus the "(" and the
     * final character. A value without the search string comes back unchanged, case included.
     */
    private String handleAghsUpgradeText(String value) {
        // The value is upper-cased before the check, so the resource string must itself be upper
        // case to ever match.
        if (value.toUpperCase().contains(context.getString(R.string.aghs_search_text))) {
            value = value.toUpperCase().replace(context.getString(R.string.aghs_search_text), "");
            int aghs_start_index = value.indexOf("(");
            // An index of 0 or -1, meaning a "(" at the very start or none at all, skips the split
            // and returns the stripped, upper-cased text.
            if (aghs_start_index > 0) {
                // Treats the last character as the closing parenthesis: "10 (8)" becomes "10  • "
                // followed by a green 8.
                return value.substring(0, aghs_start_index) + " \u2022 " + "<font color=\"#CCFF90\">" + value.substring(aghs_start_index + 1, value.length() - 1) + "</font>";
            }

            return value;
        } else {
            return value;
        }
    }
}
