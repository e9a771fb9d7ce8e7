/*
 * Shows items in a grid backed by an ItemGridAdapter that is created in onCreateView. Other code
 * narrows the grid by sending filterHandler a message whose bundle holds a "filter" string, or
 * redraws it with refresh.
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

import llc.imposterstudios.dota2reference.Adapters.ItemGridAdapter;
import llc.imposterstudios.dota2reference.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ItemViewFragment extends Fragment {
    public ItemViewFragment() {
        // Required empty public constructor
    }

    /**
     * Null until onCreateView runs.
     */
    ItemGridAdapter adapter;

    GridView itemGrid;

    /**
     * Must only get messages after onCreateView has made the adapter. A missing "filter" key
     * passes null to setFilter, and the grid is notified even when setting the filter threw.
     */
    public Handler filterHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            try {
                String filter = data.getString("filter");
                adapter.setFilter(filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Like filterHandler, valid only after onCreateView has created the adapter.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_view, container, false);

        itemGrid = (GridView) view.findViewById(R.id.item_grid);
        adapter = new ItemGridAdapter(getActivity());
        itemGrid.setAdapter(adapter);

        return view;
    }

}
