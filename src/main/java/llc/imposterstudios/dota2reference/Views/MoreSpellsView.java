/*
 * Pops up a dialog listing the hero's abilities that are hidden from the loadout. The constructor
 * only stores the context and hero. showDialog builds a new dialog on each call and adds a
 * SpellItem card for every ability whose showInLoadout flag is false.
 */
package llc.imposterstudios.dota2reference.Views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.R;

public class MoreSpellsView {
    Context context;
    Hero hero;

    public MoreSpellsView(Context context, Hero hero) {
        this.context = context;
        this.hero = hero;
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.more_spells_dialog);

        // The list container comes from the dialog's own layout, so the lookup goes through the
        // dialog rather than an activity.
        final LinearLayout spellLayout = (LinearLayout)dialog.findViewById(R.id.more_spells_list);

        // show() sits inside the try, so if building any card throws, the error is only logged and
        // no dialog appears.
        try {
            for (Ability ability : hero.abilities) {
                if (!ability.showInLoadout) {
                    SpellItem spellItem = new SpellItem(context, ability);
                    spellLayout.addView(spellItem);
                }
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
