/*
 * Draws a skill build as a grid with one row per loadout ability. Each row shows the ability icon
 * and one cell for each level entry in the build. A cell shows its level number when that entry
 * names this ability, and otherwise shows a blank cell with the same background. The outer view
 * selects abilities with showInLoadout set and passes each one, together with the shared build
 * list, to the inner row class. An exception in either class is logged and leaves a partly drawn
 * view.
 */
package llc.imposterstudios.dota2reference.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.R;

public class SkillBuildItem extends LinearLayout {
    public SkillBuildItem(Context context) {
        super(context);
    }

    public SkillBuildItem(Context context, ArrayList<String> skillBuild, ArrayList<Ability> spells) {
        super(context);

        try
        {

            LayoutInflater.from(getContext()).inflate(R.layout.skill_build_item_view, this);

            final LinearLayout spellContainer = (LinearLayout)findViewById(R.id.skill_build_container);

            for (Ability ability : spells) {
                // Only loadout abilities get rows, so an ability shown only in the extra-spells
                // dialog never appears in this grid.
                if (ability.showInLoadout) {
                    SkillBuildItemRow row = new SkillBuildItemRow(context, ability, skillBuild);
                    spellContainer.addView(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ability's row. It depends on the outer class only as the place where it is
     * created.
     */
    class SkillBuildItemRow extends LinearLayout {
        public SkillBuildItemRow(Context context) {
            super(context);
        }

        public SkillBuildItemRow(Context context, Ability ability, ArrayList<String> skillBuild) {
            super(context);

            try
            {
                LayoutInflater.from(getContext()).inflate(R.layout.skill_build_item_view_row, this);

                final ImageView spellImage = (ImageView)findViewById(R.id.skill_build_view_spell_image);
                final TableLayout levelContainer = (TableLayout)findViewById(R.id.skill_build_view_level_container);

                // Ability icons are read from /Dota2/hero_images under the app files dir, using
                // the ability's image name.
                final Drawable abilityDrawable = Drawable.createFromPath(context.getFilesDir() + "/Dota2/hero_images/" + ability.image + ".png");

                spellImage.setImageDrawable(abilityDrawable);

                TableRow row = new TableRow(context);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(lp);

                // Adds one cell per build entry. With a HeroBuild's default 25 entries this gives
                // 25 cells, numbered i + 1.
                for (int i = 0; i < skillBuild.size(); i++) {
                    int level = i + 1;
                    TextView tv = new TextView(context);
                    tv.setTextColor(Color.parseColor("#FFD700"));
                    tv.setBackground(context.getResources().getDrawable(R.drawable.skill_build_unselected));
                    String skill = skillBuild.get(i);

                    // An entry matches either by this ability's image name or by the literal
                    // TALENT when this row's ability is also named TALENT. For example, if entry 9
                    // equals the image, cell 10 shows " 10 ".
                    if (skill.equals(ability.image) || (skill.equals("TALENT") && ability.name.equals("TALENT"))) {
                        if (level < 10) {
                            tv.setText(" " + String.valueOf(level) + " ");
                            tv.setTextSize(12);
                        } else {
                            tv.setText(" " + String.valueOf(level) + " ");
                            tv.setTextSize(12);
                        }
                    } else {
                        // An unmatched cell keeps the unselected background but shows only spaces,
                        // at a smaller text size.
                        tv.setText("    ");
                        tv.setTextSize(10);
                    }
                    row.addView(tv);
                }
                // All cells go into one TableRow, which is added to the table once after the loop.
                levelContainer.addView(row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
