/*
 * Shows one named group of an item build as a grid of item pictures, each of which opens that
 * item's detail screen when tapped. The constructor sizes the tiles from the display width. It
 * then looks up each name in the build against the shared Dota2Heroes.items list by normName and
 * loads the matching image from app storage.
 */
package llc.imposterstudios.dota2reference.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.ItemViewActivity;
import llc.imposterstudios.dota2reference.Objects.Item;
import llc.imposterstudios.dota2reference.Objects.ItemBuild;
import llc.imposterstudios.dota2reference.R;

public class ItemBuildCategoryItem extends LinearLayout{
    ItemBuild build;
    public ItemBuildCategoryItem(Context context) {
        super(context);
    }

    public ItemBuildCategoryItem(final Context context, ItemBuild build) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.item_build_category_view, this);

        this.build = build;

        final TextView name = (TextView)findViewById(R.id.item_build_category_name);
        GridLayout itemGrid = (GridLayout)findViewById(R.id.item_build_category_items);

        // build.name is upper-cased with no null check, so every build passed in needs a name.
        name.setText(build.name.toUpperCase());

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The width is a fifth of the screen after 250 px are set aside, capped at 150. A 1080 px
        // screen gives (1080 - 250) / 5 = 166, which is cut to 150.
        int item_width = (size.x - 250) / 5;

        if (item_width > 150) {
            item_width = 150;
        }

        // The height keeps a 1.6 ratio to the width: a width of 150 gives 93.75, which truncates
        // to 93.
        int item_height = (int)(item_width / 1.6);

        // Tiles follow the order of the build list, and a name with no matching item adds no tile.
        for (int i = 0; i < build.items.size(); i++) {
            for (final Item item : Dota2Heroes.items) {
                if (item.normName.equalsIgnoreCase(build.items.get(i))) {
                    // The id is copied into a final local so the click listener can capture it.
                    final int id = item.id;
                    ImageView iv = new ImageView(context);
                    // The path is the app files dir plus /Dota2/item_images/<image>.png.
                    // createFromPath returns null if the file can't be decoded, which leaves the
                    // tile blank.
                    iv.setImageDrawable(Drawable.createFromPath(context.getFilesDir() + "/Dota2/item_images/" + item.image + ".png"));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_width, item_height);
                    iv.setLayoutParams(layoutParams);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ItemViewActivity.class);
                            // ItemViewActivity receives the item id under the extra key "id".
                            intent.putExtra("id", id);
                            context.startActivity(intent);
                        }
                    });
                    itemGrid.addView(iv);

                    // Stops at the first item whose normName matches, so each build entry adds at
                    // most one tile.
                    break;
                }
            }
        }
    }
}
