/*
 * Shows a hero's talent tiers as rows, each with its level and two choices, and can highlight the
 * chosen choice. setSelectedTalents copies chosen strings onto the Talent objects by position, and
 * getView compares each choice with that string, ignoring case, when showSelected is set. Rows are
 * inflated fresh on every call.
 */
package llc.imposterstudios.dota2reference.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import llc.imposterstudios.dota2reference.Objects.Talent;
import llc.imposterstudios.dota2reference.R;

public class TalentListAdapter extends BaseAdapter{


    Context context;
    ArrayList<Talent> talents;
    /**
     * When false, both choices are drawn in white and the selection is ignored.
     */
    boolean showSelected;

    public TalentListAdapter(Context context, ArrayList<Talent> talents, boolean showSelected)
    {
        this.context = context;
        this.talents = talents;
        this.showSelected = showSelected;
    }

    /**
     * Assigns selectedTalents.get(i) to the i-th talent, so the list must hold at least as many
     * entries as there are talents, in the same order; it changes the Talent objects the caller
     * passed in.
     */
    public void setSelectedTalents(ArrayList<String> selectedTalents)
    {
        for (int i = 0; i < talents.size(); i++)
            talents.get(i).selected = selectedTalents.get(i);
    }

    @Override
    public Object getItem(int position) {
        return talents.get(position);
    }

    @Override
    public int getCount() {
        return talents.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.talent_list_row, parent, false);

        TextView level = (TextView) rowView.findViewById(R.id.talent_list_row_level);
        TextView c1 = (TextView) rowView.findViewById(R.id.talent_list_row_c1);
        TextView c2 = (TextView) rowView.findViewById(R.id.talent_list_row_c2);

        Talent talent = (Talent) getItem(position);
        level.setText("" + talent.level);
        // Each talent must carry at least two choices, or these lookups throw.
        c1.setText(talent.choices.get(0));
        c2.setText(talent.choices.get(1));

        if (showSelected) {
            // For example, with choices "A" and "B" and selected "b", the second choice takes the
            // highlight color and the first turns white; when selected matches neither, both keep
            // the layout's colors.
            if (talent.choices.get(0).equalsIgnoreCase(talent.selected)) {
                c1.setTextColor(Color.parseColor("#FFD700"));
                c2.setTextColor(Color.parseColor("#ffffff"));
            } else if (talent.choices.get(1).equalsIgnoreCase(talent.selected)) {
                c2.setTextColor(Color.parseColor("#FFD700"));
                c1.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        else {
            c2.setTextColor(Color.parseColor("#ffffff"));
            c1.setTextColor(Color.parseColor("#ffffff"));
        }
        return rowView;
    }
}
