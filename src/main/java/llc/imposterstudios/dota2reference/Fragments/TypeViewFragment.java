/*
 * Shows a grid of heroes through a HeroGridAdapter created in onCreateView. refresh sets the
 * adapter's filter to an empty string. filterHandler sets the filter from the "filter" string of
 * an incoming message. Both call notifyDataSetChanged afterwards so the grid redraws.
 */
package llc.imposterstudios.dota2reference.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import llc.imposterstudios.dota2reference.Adapters.HeroGridAdapter;
import llc.imposterstudios.dota2reference.R;

/**
 * Hero grid whose adapter filter can be changed through filterHandler messages.
 */
public class TypeViewFragment extends Fragment {
    GridView heroGrid;
    HeroGridAdapter adapter;

    /**
     * Needs onCreateView to have run first, because adapter is only assigned there.
     */
    public void refresh() {
        adapter.setFilter("");
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_type_view, container, false);

        heroGrid = (GridView) view.findViewById(R.id.hero_grid);
        adapter = new HeroGridAdapter(getActivity());
        heroGrid.setAdapter(adapter);

        return view;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * messages are handled on that thread. A message without a "filter" key passes null to
     * setFilter. Any exception, including one from adapter not yet being set, is printed and
     * ignored.
     */
    public Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            try {
                String filter = data.getString("filter");
                adapter.setFilter(filter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
