package llc.imposterstudios.dota2reference.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import llc.imposterstudios.dota2reference.Fragments.BuildsFragment;
import llc.imposterstudios.dota2reference.Fragments.LoreFragment;
import llc.imposterstudios.dota2reference.Fragments.SpellsFragment;
import llc.imposterstudios.dota2reference.Objects.Hero;

/**
 * Pager for the hero screen's tabs: spells, then builds when the hero has any, then lore.
 */
public class HeroPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    Hero hero;

    public HeroPagerAdapter(FragmentManager fm, int NumOfTabs, Hero hero) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.hero = hero;
    }

    /**
     * Position 1 shows lore instead of builds when the hero has no builds, so a two-tab pager
     * still ends on lore. Any position outside 0–2 returns null, so NumOfTabs must not exceed 3.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        if (position == 0)
        {
            SpellsFragment spellsFragment = new SpellsFragment();
            spellsFragment.setHero(hero);
            fragment = spellsFragment;
        }
        else if (position == 1)
        {
            if (hero.heroBuilds.size() > 0) {
                BuildsFragment buildsFragment = new BuildsFragment();
                buildsFragment.setHero(hero);
                fragment = buildsFragment;
            }
            else {
                LoreFragment loreFragment = new LoreFragment();
                loreFragment.setHero(hero);
                fragment = loreFragment;
            }
        }
        else if (position == 2)
        {
            LoreFragment loreFragment = new LoreFragment();
            loreFragment.setHero(hero);
            fragment = loreFragment;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor and must match how many positions getItem handles.
        return mNumOfTabs;
    }
}
