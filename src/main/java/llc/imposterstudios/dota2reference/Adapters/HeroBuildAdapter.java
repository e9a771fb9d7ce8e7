/*
 * Feeds a list of hero builds into a list view, one freshly inflated row per build showing a role
 * icon, the build name and its date. Tapping a row sends the tapped index to the handler given at
 * construction, records it as the selected position and makes the list redraw every row, so
 * getView paints only that row with the highlight color. The selection lives only in this adapter.
 */
package llc.imposterstudios.dota2reference.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import llc.imposterstudios.dota2reference.Objects.HeroBuild;
import llc.imposterstudios.dota2reference.R;

public class HeroBuildAdapter extends BaseAdapter {

    ArrayList<HeroBuild> heroBuilds;
    Context context;
    Handler selectBuildHandler;
    /**
     * Index of the highlighted row; it starts at 0, so the first build is highlighted before any
     * tap.
     */
    int selected_position = 0;

    public HeroBuildAdapter(Context context, ArrayList<HeroBuild> heroBuilds, Handler selectBuildHandler)
    {
        this.context = context;
        this.heroBuilds = heroBuilds;
        this.selectBuildHandler = selectBuildHandler;
    }

    @Override
    public Object getItem(int position) {
        return heroBuilds.get(position);
    }

    @Override
    public int getCount() {
        return heroBuilds.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.hero_builds_list_row, parent, false);

        final ImageView buildIcon = (ImageView) rowView.findViewById(R.id.build_icon);
        final TextView buildName = (TextView) rowView.findViewById(R.id.build_name);
        final TextView buildDate = (TextView) rowView.findViewById(R.id.build_date);
        final LinearLayout parentLayout = (LinearLayout) rowView.findViewById(R.id.build_list_row_parent);

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The receiver gets only the row index, read from the bundle key "build_num".
                Message msg = selectBuildHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("build_num", position);
                msg.setData(bundle);
                selectBuildHandler.sendMessage(msg);
                selected_position = position;
                // Invalidating makes the list rebuild all rows, which moves the highlight from the
                // old row to the newly tapped one.
                notifyDataSetInvalidated();
            }
        });

        final HeroBuild build = (HeroBuild) getItem(position);

        // Any exception while loading the drawable is caught and ignored, so the icon may stay
        // empty while name and date are still filled.
        try {
            // The icon is picked by the first case-sensitive substring that matches in this order,
            // so a name containing both "Support" and "Jungle" gets the support icon, and a name
            // matching none gets the carry icon.
            if (build.name.contains("Support"))
                buildIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_support));
            else if (build.name.contains("Jungle"))
                buildIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_jungler));
            else if (build.name.contains("Offlane"))
                buildIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pusher));
            else
                buildIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_carry));
        }
        catch (Exception e) {}

        buildName.setText(build.name);
        buildDate.setText(build.date);

        // Each row sets its background either way, so exactly one row, the one at
        // selected_position, shows the highlight.
        if (position == selected_position) {
            parentLayout.setBackgroundColor(Color.parseColor("#FFD700"));
        }
        else{
            parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return rowView;
    }
}
