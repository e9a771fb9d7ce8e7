/*
 * Builds one hero's spell page. onCreateView inflates the layout, sets up a single MediaPlayer and
 * fills the talent list. It then adds one square icon for each ability with showInLoadout set,
 * sizing each icon from the screen width. Tapping an icon stops any audio that is playing and
 * calls showSpellInfo. The view build also calls showSpellInfo once for the first ability.
 * showSpellInfo draws a background whose triangle points at the chosen icon. It then shows either
 * the talent list or that ability's text fields, interaction tooltip and sorted key/value rows.
 * setHero has to be called before the view is created, because onCreateView reads hero inside one
 * try block; without it that block fails and the page is left unfilled.
 */
package llc.imposterstudios.dota2reference.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.SortedSet;
import java.util.TreeSet;

import llc.imposterstudios.dota2reference.Adapters.TalentListAdapter;
import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.R;
import llc.imposterstudios.dota2reference.Views.MoreSpellsView;

public class SpellsFragment extends Fragment {
    /**
     * Set through setHero. The order of its abilities list defines the positions that
     * spellNumberFromName returns and getTriangle uses.
     */
    Hero hero;
    LinearLayout spellCanvas, spellInfo, spellCooldownLayout, spellManaLayout, spellTooltipLayout, spellsListSmall, spellsContainer;
    ListView spellsListLarge, talentList;
    TextView spellName, spellAbility, spellTarget, spellDamage, spellDescription, spellAghs, spellCooldown, spellMana, spellLore, spellTooltip;
    Button showMoreSpells;
    ImageView playBtn;
    LinearLayout spellKVContainer;
    MediaPlayer player;
    /**
     * Height in pixels of the pointer triangle. showSpellInfo starts its info rectangle at this y,
     * so the triangle's base meets the rectangle's top edge.
     */
    private final int TRIANGLE_HEIGHT = 200;
    /**
     * Half the triangle's base. The base runs from TRIANGLE_WIDTH left of the apex to
     * TRIANGLE_WIDTH right of it, 120 px in all.
     */
    private final int TRIANGLE_WIDTH = 60;

    public SpellsFragment() {
        super();
    }

    /**
     * Stores the hero whose abilities and talents the page shows; onCreateView and showSpellInfo
     * both read it.
     */
    public void setHero(Hero hero) {
        this.hero = hero;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hero_page_spells, container, false);
        spellsListLarge = (ListView) view.findViewById(R.id.spells_list_large);
        spellsListSmall = (LinearLayout) view.findViewById(R.id.spells_list_small);
        spellInfo = (LinearLayout) view.findViewById(R.id.spell_info);
        talentList = (ListView) view.findViewById(R.id.hero_talent_list);
        spellsContainer = (LinearLayout) view.findViewById(R.id.spells_list_container);
        spellCanvas = (LinearLayout) view.findViewById(R.id.spell_canvas_view);
        spellName = (TextView) view.findViewById(R.id.spell_name);
        spellAbility = (TextView) view.findViewById(R.id.spell_ability);
        spellTarget = (TextView) view.findViewById(R.id.spell_target);
        spellDamage = (TextView) view.findViewById(R.id.spell_damage);
        spellAghs = (TextView) view.findViewById(R.id.spell_aghanims);
        spellDescription = (TextView) view.findViewById(R.id.spell_description);
        spellCooldown = (TextView) view.findViewById(R.id.spell_cooldown);
        spellMana = (TextView) view.findViewById(R.id.spell_mana);
        spellLore = (TextView) view.findViewById(R.id.spell_lore);
        showMoreSpells = (Button) view.findViewById(R.id.show_more_spells);
        playBtn = (ImageView) view.findViewById(R.id.spell_play_btn);
        spellTooltip = (TextView) view.findViewById(R.id.spell_tooltip);
        spellKVContainer = (LinearLayout) view.findViewById(R.id.kvpair_container);
        spellCooldownLayout = (LinearLayout) view.findViewById(R.id.spell_cooldown_layout);
        spellManaLayout = (LinearLayout) view.findViewById(R.id.spell_mana_layout);
        spellTooltipLayout = (LinearLayout) view.findViewById(R.id.spell_tooltip_container);

        // One player per created view, shared by the icon click handlers and the play button, and
        // released in onDestroyView.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Runs when prepareAsync finishes: it switches the icon to pause and starts playback.
        // Exceptions are swallowed, for example the one getResources throws when the fragment is
        // no longer attached.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    playBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_pause));
                    player.start();

                } catch (Exception e) {
                }
            }
        });

        // Puts the play icon back when playback reaches its end.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try { playBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_play)); } catch (Exception e) {}
            }
        });

        // Everything that reads hero sits in this one try, so any failure prints a stack trace and
        // the partly built view is still returned.
        try {
            /*** TALENT TREE ***/
            if (!hero.talents.isEmpty()) {
                TalentListAdapter tla = new TalentListAdapter(getContext(), hero.talents, false);
                talentList.setAdapter(tla);
            }

            // Only abilities shown in the loadout get icons, so only they share the row width.
            int adjusted_num_spells = 0;

            for (Ability ability : hero.abilities) {
                if (ability.showInLoadout) {
                    adjusted_num_spells++;
                }
            }

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Float math on the screen width. With size.x = 1080 and 4 loadout spells: 1080 / 1.1
            // = 981.8, minus 4 gives 977.8, minus 32 (8 px per spell) gives 945.8, and dividing by
            // 4 gives 236 px per icon.
            int item_width = (int) ((size.x / 1.1f - 2 - 2 - ((adjusted_num_spells) * 2 * 2 * 2)) / (adjusted_num_spells));

            /*** LOOP THRU HERO'S SPELLS ***/
            for (final Ability s : hero.abilities) {
                if (s.showInLoadout) {

                    // Each icon gets its own wrapper layout, and the wrapper carries the click
                    // listener.
                    LinearLayout spellLayout = new LinearLayout(getContext());
                    ImageView spellView = new ImageView(getContext());
                    spellView.setImageDrawable(s.image_drawable);

                    spellLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stop and reset before switching spells so the previous spell's audio
                            // does not keep playing. reset returns the player to idle so it can be
                            // prepared again.
                            if (player.isPlaying()) {
                                try {
                                    playBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_play));
                                    player.stop();
                                    player.reset();
                                } catch (Exception e) {}
                            }
                            // Passes the same item_width and size used to lay out the icons, so
                            // the triangle lines up with the tapped icon.
                            showSpellInfo(s.name, item_width, size);
                        }
                    });

                    spellLayout.addView(spellView);
                    spellsContainer.addView(spellLayout);

                    // Each icon is a square item_width on a side, with 5 px margins on every side;
                    // getTriangle accounts for these margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item_width, item_width);
                    params.setMargins(5, 5, 5, 5);
                    spellView.setLayoutParams(params);
                }
            }

            // Only the horizontal icon row is used here; the large list stays hidden.
            spellsListSmall.setVisibility(View.VISIBLE);
            spellsListLarge.setVisibility(View.GONE);

            /*** SHOW FIRST SPELL INFORMATION ***/
            showSpellInfo(hero.abilities.get(0).name, item_width, size);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // onCreateView makes a new player for each view, so this view's player goes with it.
        player.release();
        super.onDestroyView();
    }

    /**
     * Returns the 1-based position of the first ability whose name equals spellName, or -1 when
     * none matches. With showInLoadout true, hidden abilities at or before the match are
     * subtracted, which gives the icon's place in the row. Example: A shown, B hidden, C shown.
     * For C, i = 2 and shift = 1, so it returns 2 with true and 3 with false.
     */
    private int spellNumberFromName(String spellName, boolean showInLoadout) {
        int shift = 0;
        for (int i = 0; i < hero.abilities.size(); i++) {
            if (!hero.abilities.get(i).showInLoadout) {
                shift++;
            }

            if (hero.abilities.get(i).name.equals(spellName)) {
                if (showInLoadout) {
                    return i+1-shift;
                } else {
                    return i+1;
                }
            }
        }
        return -1;
    }

    /**
     * Redraws the background and fills the detail panel for the ability called name. item_width
     * and size must match the icon layout so the triangle points at the right icon.
     */
    private void showSpellInfo(String name, int item_width, Point size) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#10171c"));
        paint.setStyle(Paint.Style.FILL);

        // The bitmap is screen-sized. The triangle and a rectangle are drawn on it in one color;
        // the rectangle is inset 25 px at the sides and 35 px at the bottom and starts at
        // TRIANGLE_HEIGHT, so the two shapes read as one panel.
        Bitmap bg = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        canvas.drawPath(getTriangle(spellNumberFromName(name, true), item_width), paint);
        canvas.drawRect(25, TRIANGLE_HEIGHT, size.x - 25, size.y - 35, paint);

        spellCanvas.setBackgroundDrawable(new BitmapDrawable(bg));

        // The unshifted position indexes the full abilities list. A name with no match gives -1
        // here, and get(-2) throws IndexOutOfBoundsException.
        final Ability spell = hero.abilities.get(spellNumberFromName(name, false)-1);

        if (spell.audio_file != null && !spell.audio_file.isEmpty()) {
            playBtn.setVisibility(View.GONE);
        } else {
            playBtn.setVisibility(View.GONE);
        }

        // Toggles playback on each tap. While audio is playing, a tap stops and resets the player;
        // otherwise it shows the loading icon and starts an async prepare, and the prepared
        // listener then starts playback.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (player.isPlaying()) {
                        playBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_play));
                        player.stop();
                        player.reset();
                    } else {
                        playBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_load));
                        player.prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An ability named TALENT stands for the talent tree, so the talent list takes the place
        // of the detail panel.
        if (spell.name.equals("TALENT")) {
            spellInfo.setVisibility(View.GONE);
            talentList.setVisibility(View.VISIBLE);
        } else {
            spellInfo.setVisibility(View.VISIBLE);
            talentList.setVisibility(View.GONE);

            // The tooltip is cleared first because addInteraction appends to whatever text is
            // already there.
            spellTooltip.setText("");
            spellName.setText(spell.name.toUpperCase());
            // Each optional field hides its row when null. Its text passes through
            // handleAghsUpgradeText and Html.fromHtml so that Aghanim's upgrade values appear in
            // color.
            if (spell.ability != null) {
                spellAbility.setVisibility(View.VISIBLE);
                spellAbility.setText(Html.fromHtml(getString(R.string.ability_target).toUpperCase() + ": <font color=\"#999999\">" + handleAghsUpgradeText(spell.ability)+ "</font>"));
            } else {
                spellAbility.setVisibility(View.GONE);
            }

            if (spell.affects != null) {
                spellTarget.setVisibility(View.VISIBLE);
                spellTarget.setText(Html.fromHtml(getString(R.string.ability_affects).toUpperCase() + ": <font color=\"#999999\">" + handleAghsUpgradeText(spell.affects) + "</font>"));
            } else {
                spellTarget.setVisibility(View.GONE);
            }

            if (spell.damage != null) {
                spellDamage.setVisibility(View.VISIBLE);
                spellDamage.setText(Html.fromHtml(getString(R.string.ability_damage).toUpperCase() + ": <font color=\"#999999\">" + handleAghsUpgradeText(spell.damage) + "</font>"));
            } else {
                spellDamage.setVisibility(View.GONE);
            }

            // Interaction fields are read by their first character: '1' means partly, '0' means
            // not affected, and anything else means fully affected. An empty string makes
            // charAt(0) throw StringIndexOutOfBoundsException.
            if (spell.spellImmunity != null) {
                if (spell.spellImmunity.charAt(0) == '1') {
                    addInteraction("Partially blocked by Spell Immunity.");
                } else if (spell.spellImmunity.charAt(0) == '0') {
                    addInteraction("Not blocked by Spell Immunity.");
                } else {
                    addInteraction("Blocked by Spell Immunity.");
                }
            }

            if (spell.linkens != null) {
                if (spell.linkens.charAt(0) == '1') {
                    addInteraction("Partially blocked by Linken's Sphere.");
                } else if (spell.linkens.charAt(0) == '0') {
                    addInteraction("Not blocked by Linken's Sphere.");
                } else {
                    addInteraction("Blocked by Linken's Sphere.");
                }
            }

            if (spell.root != null) {
                if (spell.root.charAt(0) == '1') {
                    addInteraction("Partially disabled by Root.");
                } else if (spell.root.charAt(0) == '0') {
                    addInteraction("Not disabled by Root.");
                } else {
                    addInteraction("Diasbled by Root.");
                }
            }

            if (spell._break != null) {
                if (spell._break.charAt(0) == '1') {
                    addInteraction("Partially disabled by Break.");
                } else if (spell._break.charAt(0) == '0') {
                    addInteraction("Not disabled by Break.");
                } else {
                    addInteraction("Disabled by Break.");
                }
            }

            if (spell.illusions != null) {
                if (spell.illusions.charAt(0) == '1') {
                    addInteraction("Partially usable by Illusions.");
                } else if (spell.illusions.charAt(0) == '0') {
                    addInteraction("Cannot be used by Illusions.");
                } else {
                    addInteraction("Can be used by Illusions.");
                }
            }

            if (spell.dispellable != null) {
                if (spell.dispellable.charAt(0) == '1') {
                    addInteraction("Partially Dispellable.");
                } else if (spell.dispellable.charAt(0) == '0') {
                    addInteraction("Cannot be Dispelled.");
                } else {
                    addInteraction("Can be Dispelled.");
                }
            }

            // The upgrade text is shown as plain text, without HTML processing.
            if (spell.aghanimUpgrade != null) {
                spellAghs.setVisibility(View.VISIBLE);
                spellAghs.setText(getString(R.string.aghs_upgrade).toUpperCase() + ": " + spell.aghanimUpgrade);
            } else {
                spellAghs.setVisibility(View.GONE);
            }

            if (spell.cooldown != null) {
                spellCooldownLayout.setVisibility(View.VISIBLE);
                spellCooldown.setText(Html.fromHtml(handleAghsUpgradeText(spell.cooldown)));
            } else {
                spellCooldownLayout.setVisibility(View.GONE);
            }

            if (spell.manacost != null) {
                spellManaLayout.setVisibility(View.VISIBLE);
                spellMana.setText(Html.fromHtml(handleAghsUpgradeText(spell.manacost)));
            } else {
                spellManaLayout.setVisibility(View.GONE);
            }

            if (spell.lore != null) {
                spellLore.setVisibility(View.VISIBLE);
                spellLore.setText(spell.lore);
            } else {
                spellLore.setVisibility(View.GONE);
            }

            if (spell.description != null) {
                spellDescription.setVisibility(View.VISIBLE);
                spellDescription.setText(spell.description);
            } else {
                spellDescription.setVisibility(View.GONE);
            }

            // Each addInteraction call ends its line with a newline, so the last one is cut off
            // before display. An empty result hides the tooltip box.
            String interactions = spellTooltip.getText().toString();
            Log.d("d2h", interactions);
            if (!interactions.isEmpty()) {
                spellTooltipLayout.setVisibility(View.VISIBLE);
                spellTooltip.setText(interactions.substring(0, interactions.length() - 1));
            } else {
                spellTooltipLayout.setVisibility(View.GONE);
            }

            // The extra button appears only on Invoker's Invoke page, where it opens a
            // MoreSpellsView dialog for the hero. Every other spell hides the button.
            try {
                if (hero.name.equals("Invoker") && spell.name.equals("Invoke")) {
                    showMoreSpells.setVisibility(View.VISIBLE);
                    showMoreSpells.setText("Show Invoked Spells");
                    showMoreSpells.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MoreSpellsView moreSpellsView = new MoreSpellsView(getContext(), hero);
                            moreSpellsView.showDialog();
                        }
                    });
                } else {
                    showMoreSpells.setVisibility(View.GONE);
                }
            } catch (Exception e) { }

            // Removes the previously shown spell's rows before this spell's rows are added.
            spellKVContainer.removeAllViews();

            if (spell.kvpairs != null) {
                // Copying the keys into a TreeSet lists them in sorted order, whatever order the
                // map itself keeps.
                SortedSet<String> keys = new TreeSet<>(spell.kvpairs.keySet());
                for (String key : keys) {
                    LinearLayout kvLayout = new LinearLayout(getContext());
                    kvLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView k = new TextView(getContext());
                    TextView v = new TextView(getContext());
                    k.setTextColor(0xFF596E89);
                    k.setTextSize(13);
                    v.setTextColor(0xFF999999);
                    v.setTextSize(13);
                    String value = spell.kvpairs.get(key);
                    k.setText(key.toUpperCase());
                    // Values can carry the Aghanim's marker, so they go through the same
                    // conversion and HTML step as the other fields.
                    v.setText(Html.fromHtml(":  " + handleAghsUpgradeText(value)));
                    kvLayout.addView(k);
                    kvLayout.addView(v);
                    spellKVContainer.addView(kvLayout);
                }
            }
        }
    }

    /**
     * Appends one line to the tooltip's current text. Every line ends in a newline, and
     * showSpellInfo trims the last one.
     */
    private void addInteraction(String interaction) {
        spellTooltip.setText(spellTooltip.getText() + interaction + '\n');
    }

    /**
     * If the upper-cased value contains the aghs_search_text resource, that marker is removed and
     * the parenthesised tail becomes a colored suffix. Example: "100 (150)" after removal has '('
     * at index 4 and gives "100 " + " • <font…>150</font>", dropping the last character as the
     * closing parenthesis. Without the marker the value comes back in its original case. With the
     * marker but no '(' past index 0, it comes back upper-cased and without the marker.
     */
    private String handleAghsUpgradeText(String value) {
        if (value.toUpperCase().contains(getString(R.string.aghs_search_text))) {
            value = value.toUpperCase().replace(getString(R.string.aghs_search_text), "");
            int aghs_start_index = value.indexOf("(");
            if (aghs_start_index > 0) {
                return value.substring(0, aghs_start_index) + " • <font color=\"#CCFF90\">" + value.substring(aghs_start_index + 1, value.length() - 1) + "</font>";
            }
        }
        return value;
    }

    /**
     * Apex x = n*w - w/2 + 41 + 10n. Here n*w - w/2 is the middle of the nth slot of width w, 10n
     * adds each icon's 5 px left and right margins, and 16 + 25 is a fixed left offset. Example: n
     * = 2, w = 236 gives 472 - 118 + 41 + 20 = 415. The base lies TRIANGLE_HEIGHT lower,
     * TRIANGLE_WIDTH to either side.
     */
    private Path getTriangle(int spell_num, int item_width) {
        Point p1 = new Point(spell_num*item_width-item_width/2 + 16 + 25 + spell_num*10, 0);
        Point p2 = new Point(p1.x - TRIANGLE_WIDTH, p1.y + TRIANGLE_HEIGHT);
        Point p3 = new Point(p1.x + TRIANGLE_WIDTH, p1.y + TRIANGLE_HEIGHT);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        // Closing back at the apex makes the path a complete triangle for the fill.
        path.lineTo(p1.x, p1.y);
        return path;
    }
}
