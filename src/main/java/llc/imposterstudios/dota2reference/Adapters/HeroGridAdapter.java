/*
 * Supplies hero cards to a grid, filtering the static hero list by name and letting the user open
 * or favorite a hero. Each card's picture comes from PNG files under the app's files directory,
 * and its label shows unless the labels setting is off. A tap opens the hero's detail screen, a
 * long press toggles the favorite flag on the Hero object and in the static favorite-name set on
 * MainActivityNav and saves that set to preferences, and touches swap the card border.
 * filteredHeroes is a shallow copy, so favorite flags set here land on the same Hero objects the
 * static list holds.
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
import llc.imposterstudios.dota2reference.Data.DataManager;
import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.HeroViewActivity;
import llc.imposterstudios.dota2reference.MainActivityNav;
import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.R;
import llc.imposterstudios.dota2reference.Views.TypeViewImage;

public class HeroGridAdapter extends BaseAdapter {

    Context context;
    ArrayList<Hero> filteredHeroes;
    Drawable cardNormal;
    Drawable cardSelected;
    SharedPreferences preferences;
    DataManager dataManager;

    public HeroGridAdapter(Context context)
    {
        // Cloning gives the adapter its own list to clear and refill in setFilter without emptying
        // Dota2Heroes.heroes; the Hero objects themselves are shared.
        filteredHeroes = (ArrayList<Hero>) Dota2Heroes.heroes.clone();
        this.context = context;
        cardNormal = context.getResources().getDrawable(R.drawable.card_normal_border);
        cardSelected = context.getResources().getDrawable(R.drawable.card_selected_border);
        preferences = context.getSharedPreferences(Constants.SETTINGS_KEY, Context.MODE_PRIVATE);
        dataManager = new DataManager(context);
    }

    /**
     * Rebuilds filteredHeroes from the full list with a case-insensitive substring match on the
     * name; for example "ax" and "AX" both keep a hero named "Axe". This method does not notify
     * observers, so a visible grid changes only after notifyDataSetChanged is called.
     */
    public void setFilter(String filter)
    {
        // An empty filter restores every hero; a null filter would throw here.
        if (filter.isEmpty())
        {
            filteredHeroes = (ArrayList<Hero>) Dota2Heroes.heroes.clone();
        }
        else
        {
            filteredHeroes.clear();

            for (Hero hero : Dota2Heroes.heroes)
            {
                if (hero.name.toUpperCase().contains(filter.toUpperCase()))
                {
                    filteredHeroes.add(hero);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return filteredHeroes.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredHeroes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Hero hero = (Hero) getItem(position);
        TypeViewImage iv = new TypeViewImage(context, hero, TypeViewImage.TYPE_VIEW_CLASS.HERO);
        final RelativeLayout heroLayout = (RelativeLayout) iv.findViewById(R.id.type_view_layout);
        final ImageView heroImage = (ImageView) iv.findViewById(R.id.type_view_image);
        final TextView heroName = (TextView) iv.findViewById(R.id.type_view_name);
        final ImageView favorite = (ImageView) iv.findViewById(R.id.type_view_favorite);

        // Favorite state is read from the static name set each time a card is built, so a hero
        // favorited elsewhere shows its star here; only the favorite case is applied to the card.
        if (MainActivityNav.favoriteHeroes.contains(hero.name))
        {
            hero.isFavorite = true;
            favorite.setVisibility(View.VISIBLE);
        }

        // Prefers the portrait file and falls back to the image file; when neither exists the
        // image view keeps whatever TypeViewImage gave it.
        if (dataManager.fileExists(context.getFilesDir() + "/Dota2/hero_images/" + hero.portrait + ".png"))
            heroImage.setImageDrawable(Drawable.createFromPath(context.getFilesDir() + "/Dota2/hero_images/" + hero.portrait + ".png"));
        else
            if (dataManager.fileExists(context.getFilesDir() + "/Dota2/hero_images/" + hero.image + ".png"))
                heroImage.setImageDrawable(Drawable.createFromPath(context.getFilesDir() + "/Dota2/hero_images/" + hero.image + ".png"));


        heroName.setText(hero.name);

        // Labels show by default when the setting has never been saved.
        if (preferences.getBoolean(Constants.SETTINGS_LABELS_KEY, true))
            heroName.setVisibility(View.VISIBLE);
        else
            heroName.setVisibility(View.GONE);

        heroLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HeroViewActivity.class);
                intent.putExtra("id", hero.id);
                // The favorite flag travels with the id so the detail screen starts with the
                // current state.
                intent.putExtra("isFavorite", hero.isFavorite);
                context.startActivity(intent);
            }
        });

        heroLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The toggle updates the Hero object, the static set and the star icon together so
                // all three stay in step.
                if (hero.isFavorite)//Currently a favorite, remove
                {
                    hero.isFavorite = false;
                    MainActivityNav.favoriteHeroes.remove(hero.name);
                    favorite.setVisibility(View.INVISIBLE);
                }
                else//Not currently a favorite, add
                {
                    hero.isFavorite = true;
                    MainActivityNav.favoriteHeroes.add(hero.name);
                    favorite.setVisibility(View.VISIBLE);
                }

                SharedPreferences.Editor editor = preferences.edit();
                // Writes the whole static set; apply saves in the background and reports no
                // failure.
                editor.putStringSet(Constants.SETTINGS_FAVORITE_HEROES_KEY, MainActivityNav.favoriteHeroes);
                editor.apply();

                // Returning true consumes the long press so the click listener does not also open
                // the hero.
                return true;
            }
        });

        heroLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pressed border on finger down, normal border on release or cancel.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    heroLayout.setBackground(cardSelected);
                else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                    heroLayout.setBackground(cardNormal);

                // Returning false leaves the touch unconsumed so click and long-click still fire.
                return false;
            }
        });

        return iv;
    }
}
