/*
 * Supplies item cards to a grid in the same way as the hero grid but without favorites. It filters
 * a private copy of the static item list by name, builds each card with the item's PNG from the
 * app's files directory and an optional label, opens the item's detail screen on tap, and swaps
 * the card border while the card is pressed.
 */
package llc.imposterstudios.dota2reference.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import llc.imposterstudios.dota2reference.Data.Constants;
import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.ItemViewActivity;
import llc.imposterstudios.dota2reference.Objects.Item;
import llc.imposterstudios.dota2reference.R;
import llc.imposterstudios.dota2reference.Views.TypeViewImage;

public class ItemGridAdapter extends BaseAdapter {

    Context context;
    /**
     * This empty list is replaced in the constructor by a clone of Dota2Heroes.items.
     */
    ArrayList<Item> filteredItems = new ArrayList<>();
    Drawable cardNormal;
    Drawable cardSelected;
    SharedPreferences preferences;

    public ItemGridAdapter(Context context)
    {
        this.context = context;
        // A shallow clone, so setFilter can clear and refill it without emptying the static list.
        filteredItems = (ArrayList<Item>) Dota2Heroes.items.clone();
        cardNormal = context.getResources().getDrawable(R.drawable.card_normal_border);
        cardSelected = context.getResources().getDrawable(R.drawable.card_selected_border);
        preferences = context.getSharedPreferences(Constants.SETTINGS_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Keeps items whose name contains the filter, ignoring case; for example "bla" keeps an item
     * named "Blade Mail". An empty filter restores the full list, and observers are not notified
     * here.
     */
    public void setFilter(String filter)
    {
        if (filter.isEmpty())
        {
            filteredItems = (ArrayList<Item>) Dota2Heroes.items.clone();
        }
        else
        {
            filteredItems.clear();

            for (Item item : Dota2Heroes.items)
            {
                if (item.name.toUpperCase().contains(filter.toUpperCase()))
                {
                    filteredItems.add(item);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Item item = (Item) getItem(position);
        TypeViewImage iv = new TypeViewImage(context, item, TypeViewImage.TYPE_VIEW_CLASS.ITEM);
        final RelativeLayout itemLayout = (RelativeLayout) iv.findViewById(R.id.type_view_layout);
        final ImageView itemImage = (ImageView) iv.findViewById(R.id.type_view_image);
        final TextView itemName = (TextView) iv.findViewById(R.id.type_view_name);

        // No existence check is made; if the file is missing or unreadable, createFromPath yields
        // null and the image view is left blank.
        itemImage.setImageDrawable(Drawable.createFromPath(context.getFilesDir() + "/Dota2/item_images/" + item.image + ".png"));
        itemName.setText(item.name);

        // Label visibility defaults to shown when the setting is unset.
        if (preferences.getBoolean(Constants.SETTINGS_LABELS_KEY, true))
            itemName.setVisibility(View.VISIBLE);
        else
            itemName.setVisibility(View.GONE);

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItemViewActivity.class);
                // Only the item's id is passed to the detail screen.
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });

        itemLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The border follows the finger: pressed on down, normal on up or cancel.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    itemLayout.setBackground(cardSelected);
                else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    itemLayout.setBackground(cardNormal);

                // Not consuming the touch lets the click listener still receive the tap.
                return false;
            }
        });

        return iv;
    }
}
