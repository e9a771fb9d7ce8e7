/*
 * Shows one item's page: onCreate reads the "id" extra, looks the item up through Dota2Heroes, and
 * fills the header, cost, lore, shop availability, type color, bonuses and abilities. It then
 * builds a small component tree, with the item's own icon in one container, the items it is built
 * from in another and the items it builds into in a third. Tapping a component icon opens another
 * ItemViewActivity for that item. A layout-change listener on the enclosing container calls
 * drawComponentLines, which paints connecting lines onto a bitmap used as that container's
 * background. requiresSecretShop walks component lists recursively to flag items whose parts are
 * sold only in the secret shop.
 */
package llc.imposterstudios.dota2reference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;

import java.util.ArrayList;

import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.Objects.Item;
import llc.imposterstudios.dota2reference.Views.AbilityItem;

/**
 * Main Item Page
 */
public class ItemViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous click listeners can start new activities from it.
     */
    Context context;
    ImageView backBtn;
    ImageView itemImage;
    TextView itemPurchaseLocations;
    TextView itemCost;
    TextView itemType;
    TextView itemLore;
    LinearLayout itemAbilityContainer;
    LinearLayout itemAttributeContainer;
    LinearLayout itemBuildsIntoContainer;
    LinearLayout itemBuiltFromContainer;
    LinearLayout itemSelfContainer;
    LinearLayout itemComponentContainer;

    // item component (how it's build into)/(how it builds from) visual lines
    private final int COMPONENT_WIDTH = 150;
    /**
     * Sizes and margins are in pixels, because LinearLayout.LayoutParams takes raw pixel values.
     */
    private final int COMPONENT_HEIGHT = 113;
    private final int COMPONENT_LR_MARGINS = 25;
    private final int COMPONENT_TB_MARGINS = 0;

    Item item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_view);

        // setup to reference globally
        context = this;

        // setup toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.item_view_toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        // toolbar children
        final TextView itemNameView = (TextView) myToolbar.findViewById(R.id.item_view_action_bar_name);
        backBtn = (ImageView)myToolbar.findViewById(R.id.item_view_back);
        backBtn.setOnClickListener(this);

        // setup item general info
        itemImage = (ImageView) findViewById(R.id.item_image);
        itemPurchaseLocations = (TextView) findViewById(R.id.item_shop);
        itemCost = (TextView) findViewById(R.id.item_cost);
        itemType = (TextView) findViewById(R.id.item_type);
        itemLore = (TextView) findViewById(R.id.item_lore);
        itemAbilityContainer = (LinearLayout) findViewById(R.id.item_ability_container);
        itemAttributeContainer = (LinearLayout) findViewById(R.id.item_attribute_container);
        itemBuildsIntoContainer = (LinearLayout) findViewById(R.id.item_builds_into_container);
        itemBuiltFromContainer = (LinearLayout) findViewById(R.id.item_built_from_container);
        itemSelfContainer = (LinearLayout) findViewById(R.id.item_self_container);
        // The container that encloses the self, built-from and builds-into containers and that
        // receives the drawn line background.
        itemComponentContainer = (LinearLayout) findViewById(R.id.item_component_container);

        // when this particular container changes size (is done laying out), draw lines to small icons
        itemComponentContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                drawComponentLines();
            }
        });

        // get item data
        Intent intent = getIntent();
        try {
            // A missing extra yields -1, which is passed to the lookup unchanged.
            int id = intent.getIntExtra("id", -1);
            item = Dota2Heroes.getItemById(id);

            // setup item name at top
            itemNameView.setText(item.name);
            // Item images are loaded from the app's private files directory by the item's image
            // name.
            itemImage.setImageDrawable(Drawable.createFromPath(getFilesDir() + "/Dota2/item_images/" + item.image + ".png"));

            // Two non-breaking spaces pad the cost text; plain spaces would be collapsed by the
            // HTML parser.
            itemCost.setText(Html.fromHtml("&nbsp;&nbsp;" + item.attributes.get("cost")));

            itemLore.setText(item.lore);

            // setup where item was purchased/dropped
            String primaryTypeColor = "#262A2E";
            // purchaseLocations is a bit set, and each set bit adds its label followed by " ◆ ".
            if (item.purchaseLocations > 0) {
                StringBuilder locationText = new StringBuilder();
                // purchase location bit flags: 1 main shop, 2 side shop, 4 secret shop, 8 drop only
                if ((item.purchaseLocations & 1) > 0) {
                    locationText.append(getString(R.string.items_main_shop) + " ◆ ");
                }
                if ((item.purchaseLocations & 2) > 0) {
                    locationText.append(getString(R.string.items_side_shop) + " ◆ ");
                }
                if ((item.purchaseLocations & 4) > 0) {
                    locationText.append(getString(R.string.items_secret_shop) + " ◆ ");
                }
                if ((item.purchaseLocations & 8) > 0) {
                    locationText.append(getString(R.string.items_drop_only) + " ◆ ");
                }
                // Removes the trailing three-character separator (space, diamond, space); for
                // example, value 5 (main plus secret) gives "Main Shop ◆ Secret Shop".
                locationText.setLength(locationText.length() - 3);
                itemPurchaseLocations.setText(locationText.toString());
            }
            else {
                // With no location bits set, the components are checked instead, and the text is
                // set only when the check is positive; otherwise the view keeps its layout text.
                if (requiresSecretShop(item.builtFrom) > 0) {
                    itemPurchaseLocations.setText(Html.fromHtml("<font color=\"#C62828\">Requires Secret Shop</font>"));
                }
            }

            // color by item type
            switch (item.type) {
                case "Consumables":
                    primaryTypeColor = "#2E7D32";
                    break;
                case "Attributes":
                    primaryTypeColor = "#F9A825";
                    break;
                case "Armaments":
                    primaryTypeColor = "#EF6C00";
                    break;
                case "Arcane":
                    primaryTypeColor = "#0277BD";
                    break;
                case "Common":
                    primaryTypeColor = "#262A2E";
                    break;
                case "Support":
                    primaryTypeColor = "#6D4C41";
                    break;
                case "Caster":
                    primaryTypeColor = "#6A1B9A";
                    break;
                case "Weapons":
                    primaryTypeColor = "#C62828";
                    break;
                case "Artifacts":
                    primaryTypeColor = "#9E9D24";
                    break;
                case "Armor":
                    primaryTypeColor = "#AD1457";
                    break;
            }

            myToolbar.setBackgroundColor(Color.parseColor(primaryTypeColor));
            // The type name is wrapped in a bold font tag using the same color as the toolbar.
            itemType.setText(Html.fromHtml(getString(R.string.item_bought_from) + " <b><font color=\"" + primaryTypeColor + "\">" + item.type + "</font></b>"));

            // setup attributes
            for (String bonus : item.bonuses) {
                TextView tv = new TextView(this);
                tv.setTextColor(Color.BLACK);
                tv.setText(bonus);
                itemAttributeContainer.addView(tv);
            }

            // setup abilities
            for (Ability ability : item.abilities) {
                // Each ability row is given the item as well as the ability.
                AbilityItem aview = new AbilityItem(this, ability, item);
                itemAbilityContainer.addView(aview);
            }

            // build next
            ImageView iv;
            LinearLayout.LayoutParams lparams;

            // build the image to draw lines to
            iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageDrawable(Drawable.createFromPath(getFilesDir() + "/Dota2/item_images/" + item.image + ".png"));
            lparams = new LinearLayout.LayoutParams(COMPONENT_WIDTH, COMPONENT_HEIGHT);
            iv.setLayoutParams(lparams);
            itemSelfContainer.addView(iv);

            // built from
            for (final String str : item.builtFrom) {
                iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // recipes have no item entry of their own
                if (str.equals("RECIPE")) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_recipe));
                }
                else {
                    final Item it = Dota2Heroes.getItemByNormalizedName(str);
                    // The id is copied into a final local so the click listener can capture it;
                    // each tap starts a new ItemViewActivity on top of this one.
                    final int itemId = it.id;
                    iv.setImageDrawable(Drawable.createFromPath(getFilesDir() + "/Dota2/item_images/" + it.image + ".png"));
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ItemViewActivity.class);
                            intent.putExtra("id", itemId);
                            context.startActivity(intent);
                        }
                    });
                }
                lparams = new LinearLayout.LayoutParams(COMPONENT_WIDTH, COMPONENT_HEIGHT);
                // shrink size if more than 5 sub components
                if (item.builtFrom.size() > 5) {
                    lparams = new LinearLayout.LayoutParams(86, 64);
                }
                // Margins are applied after the size is chosen, so both the full and the shrunken
                // sizes get the 25 px side margins.
                lparams.setMargins(COMPONENT_LR_MARGINS, COMPONENT_TB_MARGINS, COMPONENT_LR_MARGINS, COMPONENT_TB_MARGINS);
                iv.setLayoutParams(lparams);
                itemBuiltFromContainer.addView(iv);
            }

            // built into
            for (String str : item.buildsInto) {
                iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Unlike built-from, every builds-into entry is treated as a real item with a
                // click target.
                final Item it = Dota2Heroes.getItemByNormalizedName(str);
                final int itemId = it.id;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ItemViewActivity.class);
                        intent.putExtra("id", itemId);
                        context.startActivity(intent);
                    }
                });
                iv.setImageDrawable(Drawable.createFromPath(getFilesDir() + "/Dota2/item_images/" + it.image + ".png"));
                lparams = new LinearLayout.LayoutParams(COMPONENT_WIDTH, COMPONENT_HEIGHT);
                // shrink size if more than 5 sub components
                if (item.buildsInto.size() > 5) {
                    lparams = new LinearLayout.LayoutParams(86, 64);
                }
                lparams.setMargins(COMPONENT_LR_MARGINS, COMPONENT_TB_MARGINS, COMPONENT_LR_MARGINS, COMPONENT_TB_MARGINS);
                iv.setLayoutParams(lparams);
                itemBuildsIntoContainer.addView(iv);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw a line to item component (built from)/(builds into) icons
     */
    public void drawComponentLines() {
        try {
            // On an early layout pass the size can be zero, which makes Bitmap.createBitmap throw
            // IllegalArgumentException; the catch below skips drawing until a later layout change.
            int width = itemComponentContainer.getWidth();
            int height = itemComponentContainer.getHeight();
            Paint p = new Paint();
            p.setColor(Color.parseColor("#37474F"));
            p.setStyle(Paint.Style.FILL);
            // Stroke width sets the line thickness; with FILL style, drawLine still draws using
            // this width.
            p.setStrokeWidth(6);
            Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bg);

            Rect selfRect = new Rect();
            // The first child of the self container is the item's icon added in onCreate; if setup
            // failed before it was added, this is null and the catch ends drawing.
            View v = itemSelfContainer.getChildAt(0);
            v.getDrawingRect(selfRect);
            // Converts the icon's local drawing rectangle into the outer container's coordinates,
            // so every line endpoint shares the bitmap's coordinate space.
            itemComponentContainer.offsetDescendantRectToMyCoords(v, selfRect);

            for (int x = 0; x < itemBuiltFromContainer.getChildCount(); x++) {
                Rect rect = new Rect();
                View vv = itemBuiltFromContainer.getChildAt(x);
                vv.getDrawingRect(rect);
                itemComponentContainer.offsetDescendantRectToMyCoords(vv, rect);
                // Built-from lines end at the top-center edge of each component icon (center Y
                // minus half the height, using integer division). For example, a 64 px icon
                // centered at y=300 gets an endpoint at y=268.
                c.drawLine(selfRect.exactCenterX(), selfRect.exactCenterY(), rect.exactCenterX(), rect.exactCenterY() - rect.height() / 2, p);
            }

            for (int x = 0; x < itemBuildsIntoContainer.getChildCount(); x++) {
                Rect rect = new Rect();
                View vv = itemBuildsIntoContainer.getChildAt(x);
                vv.getDrawingRect(rect);
                itemComponentContainer.offsetDescendantRectToMyCoords(vv, rect);
                // Builds-into lines end at the bottom-center edge of each icon (center Y plus half
                // its height).
                c.drawLine(selfRect.exactCenterX(), selfRect.exactCenterY(), rect.exactCenterX(), rect.exactCenterY() + rect.height() / 2, p);
            }
            // The finished bitmap replaces the container's background on every call, so old lines
            // do not build up.
            itemComponentContainer.setBackgroundDrawable(new BitmapDrawable(bg));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return if this item is built from secret shop things
     * @param builtFromNormalized normalized names of the components
     * @return greater than 0 if a component needs the secret shop, otherwise 0
     */
    public int requiresSecretShop(ArrayList<String> builtFromNormalized) {
        // Components are searched depth first. Entries that don't resolve to an item, such as
        // "RECIPE" if the lookup returns null for it, are skipped.
        int rsscount = 0;
        for (String itemNormName : builtFromNormalized) {
            Item i = Dota2Heroes.getItemByNormalizedName(itemNormName);
            if (i == null) {
                continue;
            }
            // 4 = secret shop only
            if (i.purchaseLocations == 4) {
                rsscount = 1;
                break;
            }

            // Otherwise results from deeper components are summed, so any positive value means
            // some descendant is sold only in the secret shop.
            rsscount += requiresSecretShop(i.builtFrom);
        }
        return rsscount;
    }

    /**
     * Report analytics when we view an item
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // If item is null because onCreate failed, this throws, and the catch skips the event.
            AnalyticsEvent itemViewEvent = Dota2Heroes.analytics.getEventClient().createEvent("ItemView").withAttribute("Name", item.name);
            Dota2Heroes.analytics.getEventClient().recordEvent(itemViewEvent);
        }
        catch (Exception e) {
            //nop
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back icon is registered with this listener.
        if (view.equals(backBtn)) {
            onBackPressed();
        }
    }
}
