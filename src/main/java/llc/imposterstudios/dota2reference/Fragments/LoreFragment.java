/*
 * Fills a hero's about page: portrait and icon loaded from files under the app's files directory,
 * long name, lore, roles and attribute stats, plus two collapsible sections for stats and
 * biography. setHero must be called before onCreateView, because the hero's type is read outside
 * any try block. Each section can be toggled from both its header control and its layout, and both
 * go through toggleExpandableLayout. Opening or closing the biography also scrolls the page to the
 * bottom. All data binding sits in one try, so a failure partway leaves the later fields at their
 * layout defaults.
 */
package llc.imposterstudios.dota2reference.Fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.R;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoreFragment extends Fragment {

    Hero hero;

    public void setHero(Hero hero) {
        this.hero = hero;
    }

    public LoreFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hero_page_about, container, false);

        final ImageView heroImage = (ImageView) view.findViewById(R.id.hero_image);
        TextView rolesText = (TextView) view.findViewById(R.id.role_text);
        TextView heroLongName = (TextView) view.findViewById(R.id.hero_long_name);
        TextView heroLore = (TextView) view.findViewById(R.id.hero_lore);
        ImageView heroIcon = (ImageView) view.findViewById(R.id.hero_icon);

        TextView attributeStrength = (TextView) view.findViewById(R.id.attribute_strength);
        TextView attributeAgility = (TextView) view.findViewById(R.id.attribute_agility);
        TextView attributeIntelligence = (TextView) view.findViewById(R.id.attribute_intelligence);

        TextView attributeMoveSpeed = (TextView) view.findViewById(R.id.attribute_move_speed);
        TextView attributeTurnRate = (TextView) view.findViewById(R.id.attribute_turn_rate);
        TextView attributeSightRange = (TextView) view.findViewById(R.id.attribute_sight_range);
        TextView attributeAttackRange = (TextView) view.findViewById(R.id.attribute_attack_range);
        TextView attributeMissileSpeed = (TextView) view.findViewById(R.id.attribute_missile_speed);
        TextView attributeBaseAttackTime = (TextView) view.findViewById(R.id.attribute_base_attack_time);
        TextView attributeMagicResistance = (TextView) view.findViewById(R.id.attribute_magic_resistance);
        TextView attributeBaseArmor = (TextView) view.findViewById(R.id.attribute_base_armor);
        TextView attributeBaseDmg = (TextView) view.findViewById(R.id.attribute_base_dmg);

        // Final because the biography listeners capture it for the delayed scroll.
        final ScrollView aboutScrollView = (ScrollView) view.findViewById(R.id.about_page_scroll_view);

        final ExpandableLayout statsExpandableLayout = (ExpandableLayout) view.findViewById(R.id.stats_expandable_layout);
        LinearLayout statsLayout = (LinearLayout) view.findViewById(R.id.stats_layout);
        TextView statsControl = (TextView) view.findViewById(R.id.stats_layout_control);
        // Tints the stats header by primary attribute; other types keep the layout's background.
        if (hero.type == Hero.TYPE.STRENGTH) {
            statsLayout.setBackgroundColor(Color.parseColor("#F44336"));
        } else if (hero.type == Hero.TYPE.INTELLIGENCE) {
            statsLayout.setBackgroundColor(Color.parseColor("#00BCD4"));
        } else if (hero.type == Hero.TYPE.AGILITY) {
            statsLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
        }
        statsControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandableLayout(statsExpandableLayout);
            }
        });
        statsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandableLayout(statsExpandableLayout);
            }
        });

        // Final so both biography listeners below can toggle it.
        final ExpandableLayout biographyExpandableLayout = (ExpandableLayout) view.findViewById(R.id.biography_expandable_layout);
        LinearLayout biographyLayout = (LinearLayout) view.findViewById(R.id.biography_layout);
        TextView biographyControl = (TextView) view.findViewById(R.id.biography_layout_control);
        biographyControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandableLayout(biographyExpandableLayout);
                // The scroll waits 500 ms so it runs after the animated toggle has had time to
                // change the content height. Scrolling at once would use the old height.
                aboutScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aboutScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 500);
            }
        });
        // Same toggle and delayed scroll as the control above, so tapping either part behaves the
        // same.
        biographyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandableLayout(biographyExpandableLayout);
                aboutScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aboutScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 500);
            }
        });


        try {
            // Both images are read from <files dir>/Dota2/hero_images/<name>.png; for example, an
            // icon name "foo" gives .../Dota2/hero_images/foo.png. Drawable.createFromPath returns
            // null for a file it cannot decode, which leaves the ImageView empty.
            String heroIconPath = new File(getContext().getFilesDir() + "/Dota2/hero_images/", hero.icon + ".png").getAbsolutePath();
            heroImage.setImageDrawable(Drawable.createFromPath(getContext().getFilesDir() + "/Dota2/hero_images/" + hero.image + ".png"));
            heroLongName.setText(hero.longName);
            heroLore.setText(hero.lore);
            heroIcon.setImageDrawable(Drawable.createFromPath(heroIconPath));
            StringBuilder roles = new StringBuilder();
            // Joins roles with a coloured diamond in HTML. For example, ["Carry", "Nuker"] becomes
            // "Carry ◆ Nuker"; the index check leaves out a separator after the last role, and an
            // empty list gives empty text.
            for (int i = 0; i < hero.roles.size(); i++) {
                String role = hero.roles.get(i);
                roles.append(role);
                if (i < hero.roles.size() - 1) {
                    roles.append(" <font color=\"#888888\">◆</font> ");
                }
            }
            rolesText.setText(Html.fromHtml(roles.toString()));

            // Each primary attribute shows base value plus gain, so 25 and 2.5 give "25 + 2.5". A
            // key for which get returns null appears as the text "null".
            attributeStrength.setText(hero.attributes.get("strength") + " + " + hero.attributes.get("strength_gain"));
            attributeAgility.setText(hero.attributes.get("agility") + " + " + hero.attributes.get("agility_gain"));
            attributeIntelligence.setText(hero.attributes.get("intelligence") + " + " + hero.attributes.get("intelligence_gain"));

            attributeMoveSpeed.setText(hero.attributes.get("move_speed"));
            attributeTurnRate.setText(hero.attributes.get("turn_rate"));
            attributeSightRange.setText(hero.attributes.get("sight_range"));
            attributeAttackRange.setText(hero.attributes.get("attack_range"));
            attributeMissileSpeed.setText(hero.attributes.get("missile_speed"));
            attributeBaseAttackTime.setText(hero.attributes.get("base_attack_time"));
            attributeMagicResistance.setText(hero.attributes.get("magic_resistance"));
            attributeBaseArmor.setText(hero.attributes.get("base_armor"));
            attributeBaseDmg.setText(hero.attributes.get("base_damage"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }

    /**
     * Animates to the opposite of the layout's current state, so repeated taps alternate between
     * collapse and expand.
     */
    public void toggleExpandableLayout(ExpandableLayout layout) {
        if (layout.isExpanded()) {
            layout.collapse(true);
        } else {
            layout.expand(true);
        }
    }
}
