/*
 * Shows a hero's builds: a list to pick a build from, and below it the chosen build's item
 * categories, skill order and selected talents. setHero must supply the hero before onCreateView,
 * which hands selectBuildHandler to the build list adapter and then sends the handler a message
 * for build 0. The handler is the one place a build is shown: it clears and refills the item and
 * skill layouts, marks talents in the shared talent adapter and sets the separators to match. Each
 * part is filled in its own try, so if one part fails the others are still shown.
 */
package llc.imposterstudios.dota2reference.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import llc.imposterstudios.dota2reference.Adapters.HeroBuildAdapter;
import llc.imposterstudios.dota2reference.Adapters.TalentListAdapter;
import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.Objects.HeroBuild;
import llc.imposterstudios.dota2reference.Objects.ItemBuild;
import llc.imposterstudios.dota2reference.R;
import llc.imposterstudios.dota2reference.Views.ItemBuildCategoryItem;
import llc.imposterstudios.dota2reference.Views.SkillBuildItem;

/**
 * A simple {@link Fragment} subclass.
 */
public class BuildsFragment extends Fragment {

    ListView buildList, talentBuildList;
    LinearLayout itemBuildLayout, skillBuildLayout;
    TextView noBuilds;
    View separator, separator2, separator3;

    HeroBuildAdapter heroBuildAdapter;
    TalentListAdapter talentListAdapter;

    Hero hero;

    /**
     * Takes the "build_num" int from the message bundle as an index into hero.heroBuilds. A
     * message without that key reads as 0, the first build.
     */
    Handler selectBuildHandler = new Handler() {
        public void handleMessage(Message msg) {
            int buildNumber = msg.getData().getInt("build_num");
            HeroBuild build = hero.heroBuilds.get(buildNumber);
            // Clearing first keeps the views of a previously selected build from piling up with
            // the new ones.
            itemBuildLayout.removeAllViews();
            skillBuildLayout.removeAllViews();
            try {
                for (ItemBuild ib : build.itemBuild) {
                    ItemBuildCategoryItem newCategory = new ItemBuildCategoryItem(getContext(), ib);
                    itemBuildLayout.addView(newCategory);
                }

                if (build.itemBuild.isEmpty()) {
                    separator2.setVisibility(View.GONE);
                } else {
                    separator2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A single SkillBuildItem draws the whole skill order and is given the hero's
                // abilities along with it.
                SkillBuildItem newBuild = new SkillBuildItem(getContext(), build.skillBuild, hero.abilities);
                skillBuildLayout.addView(newBuild);

                if (build.skillBuild.isEmpty()) {
                    separator2.setVisibility(View.GONE);
                } else {
                    separator2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (build.talentBuild.isEmpty()) {
                    separator3.setVisibility(View.GONE);
                    talentBuildList.setVisibility(View.GONE);
                } else {
                    // The talent adapter was built once in onCreateView with all of the hero's
                    // talents. Here it only gets this build's choices and is invalidated so every
                    // row redraws.
                    talentListAdapter.setSelectedTalents(build.talentBuild);
                    talentListAdapter.notifyDataSetInvalidated();
                    separator3.setVisibility(View.VISIBLE);
                    talentBuildList.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setHero(Hero hero) {
        this.hero = hero;
    }

    public BuildsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.hero_page_builds, container, false);
        buildList = (ListView) view.findViewById(R.id.builds_list);
        itemBuildLayout = (LinearLayout) view.findViewById(R.id.item_build_view);
        skillBuildLayout = (LinearLayout) view.findViewById(R.id.skill_build_view);
        talentBuildList = (ListView) view.findViewById(R.id.hero_talent_build_list);
        noBuilds = (TextView) view.findViewById(R.id.build_view_no_builds);
        separator = view.findViewById(R.id.build_selector_separator);
        separator2 = view.findViewById(R.id.build_view_separator);
        separator3 = view.findViewById(R.id.talent_view_separator);
        try {
            // Tints the selector separator by primary attribute; any other type keeps the layout's
            // colour. A null hero throws here, and the catch shows the no-builds text.
            if (hero.type == Hero.TYPE.STRENGTH) {
                separator.setBackgroundColor(Color.parseColor("#F44336"));
            } else if (hero.type == Hero.TYPE.INTELLIGENCE) {
                separator.setBackgroundColor(Color.parseColor("#00BCD4"));
            } else if (hero.type == Hero.TYPE.AGILITY) {
                separator.setBackgroundColor(Color.parseColor("#4CAF50"));
            }
            // With no talents the adapter is never created and the talent list stays hidden.
            if (hero.talents.isEmpty()) {
                talentBuildList.setVisibility(View.GONE);
            } else {
                talentListAdapter = new TalentListAdapter(getContext(), hero.talents, true);
                talentBuildList.setAdapter(talentListAdapter);
            }
            heroBuildAdapter = new HeroBuildAdapter(getContext(), hero.heroBuilds, selectBuildHandler);
            buildList.setAdapter(heroBuildAdapter);
            // sendMessage queues the selection instead of running it now, so build 0 is drawn
            // after this method has returned the view.
            if (hero.heroBuilds.size() > 0) {
                Message msg = selectBuildHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("build_num", 0);
                msg.setData(bundle);
                selectBuildHandler.sendMessage(msg);
            } else {
                noBuilds.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            noBuilds.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }


        return view;
    }

}
