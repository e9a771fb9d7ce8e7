/*
 * Shows one hero's page: onCreate reads the "id" extra, looks up the hero through Dota2Heroes, and
 * builds the toolbar, colors and tabs from that hero's data. The TabLayout and a ViewPager driven
 * by HeroPagerAdapter are wired both ways, so tapping a tab moves the pager and swiping the pager
 * moves the tab selection. onResume later reads the hero stored during onCreate to record a
 * "HeroView" analytics event. Failures in either step are caught, so the screen stays open even
 * when setup stops partway.
 */
package llc.imposterstudios.dota2reference;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;

import llc.imposterstudios.dota2reference.Adapters.HeroPagerAdapter;
import llc.imposterstudios.dota2reference.Objects.Hero;

/**
 * Main Hero Page
 */
public class HeroViewActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Static, so it is shared by every instance of this activity and is set again each time
     * onCreate runs; onResume reads it to name the analytics event.
     */
    public static Hero hero;
    ImageView backBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hero_view);

        // setup toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.hero_view_toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        // setup toolbar children
        final TextView heroNameView = (TextView) myToolbar.findViewById(R.id.hero_view_action_bar_name);
        backBtn = (ImageView)myToolbar.findViewById(R.id.hero_view_back);
        backBtn.setOnClickListener(this);

        // setup tabs
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.hero_view_tab_layout);

        // get hero data
        Intent intent = getIntent();
        try {
            // A missing extra yields -1, which is passed to the lookup unchanged.
            int id = intent.getIntExtra("id", -1);
            hero = Dota2Heroes.getHeroById(id);

            // setup hero name at top
            heroNameView.setText(hero.name);

            // colorize toolbar and tab header
            if (hero.type == Hero.TYPE.STRENGTH) {
                // Strength, intelligence and agility each get their own header color, and the
                // toolbar and tab strip always receive the same one; any other type falls through
                // to dark gray.
                myToolbar.setBackgroundColor(Color.parseColor("#F44336"));
                tabLayout.setBackgroundColor(Color.parseColor("#F44336"));
            }
            else if (hero.type == Hero.TYPE.INTELLIGENCE) {
                myToolbar.setBackgroundColor(Color.parseColor("#00BCD4"));
                tabLayout.setBackgroundColor(Color.parseColor("#00BCD4"));
            }
            else if (hero.type == Hero.TYPE.AGILITY) {
                myToolbar.setBackgroundColor(Color.parseColor("#4CAF50"));
                tabLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
            }
            else {
                myToolbar.setBackgroundColor(Color.DKGRAY);
                tabLayout.setBackgroundColor(Color.DKGRAY);
            }

            // add tabs to tab header
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.hero_tab_spells)));
            // The builds tab is added only when the hero has at least one build, so there are two
            // or three tabs, with spells always first and lore always last.
            if (hero.heroBuilds.size() > 0) {
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.hero_tab_builds)));
            }
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.hero_tab_lore)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // create scrollable fragment view
            final ViewPager viewPager = (ViewPager) findViewById(R.id.hero_pager);
            // The adapter is given the tab count after the tabs are added, so page positions must
            // match tab positions; without builds, position 1 is lore rather than builds.
            final HeroPagerAdapter adapter = new HeroPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), hero);
            viewPager.setAdapter(adapter);
            // This listener keeps the tab indicator in step with swipes, while the tab listener
            // below moves the pager on taps.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        catch (Exception e) {
            // Any exception, including a failed lookup or a null field, ends setup here, leaving
            // whatever views were already configured.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If onCreate failed and hero is null, this throws, and the catch skips the event.
            AnalyticsEvent heroViewEvent = Dota2Heroes.analytics.getEventClient().createEvent("HeroView").withAttribute("Name", hero.name);
            Dota2Heroes.analytics.getEventClient().recordEvent(heroViewEvent);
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
