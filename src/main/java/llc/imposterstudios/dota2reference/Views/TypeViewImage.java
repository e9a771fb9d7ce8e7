/*
 * A LinearLayout that inflates one of two layouts into itself, depending on whether it shows a
 * hero or an item, and keeps the passed object cast to the matching type.
 */
package llc.imposterstudios.dota2reference.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.Objects.Item;
import llc.imposterstudios.dota2reference.R;

public class TypeViewImage extends LinearLayout
{

    Hero hero;
    Item item;
    TYPE_VIEW_CLASS typeClass;

    /**
     * The object must match typeClass: HERO expects a Hero and ITEM an Item, or the cast throws
     * ClassCastException; only the field for the chosen kind is set and the other stays null.
     */
    public TypeViewImage(Context context, Object object, TYPE_VIEW_CLASS typeClass)
    {
        super(context);
        switch (typeClass)
        {
            case HERO:
                // Inflating with this as the root attaches the layout's views as children of this
                // view.
                LayoutInflater.from(getContext()).inflate(R.layout.type_view_image, this);
                hero = (Hero) object;
                break;
            case ITEM:
                LayoutInflater.from(getContext()).inflate(R.layout.type_view_image_item, this);
                item = (Item) object;
                break;
        }
        this.typeClass = typeClass;
    }

    public enum TYPE_VIEW_CLASS
    {
        HERO, ITEM
    }

}
