/*
 * Loads the game reference data stored as JSON under the app's files directory into model objects.
 * parseHeroes reads every hero file, fills a Hero with its abilities from parseHeroAbilities, and
 * appends a synthetic talent ability. It then attaches builds from parseHeroBuilds, appends the
 * hero to the shared static Dota2Heroes.heroes list, and finally sorts that list by name.
 * parseItems does the same for items into Dota2Heroes.items, using parseItemAbilities, and
 * parseDBInfo separately reads version.json. All file reads go through the DataManager built in
 * the constructor, and nothing here clears the shared lists before appending to them.
 */
package llc.imposterstudios.dota2reference.Data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.Objects.Ability;
import llc.imposterstudios.dota2reference.Objects.DBInfo;
import llc.imposterstudios.dota2reference.Objects.Hero;
import llc.imposterstudios.dota2reference.Objects.HeroBuild;
import llc.imposterstudios.dota2reference.Objects.Item;
import llc.imposterstudios.dota2reference.Objects.ItemBuild;
import llc.imposterstudios.dota2reference.Objects.Talent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DotaJSONParser
{
    /**
     * Supplies getFilesDir for every path built here and is passed on to DataManager.
     */
    Context context;
    /**
     * Created once per parser and used for every file read in this class.
     */
    DataManager dataManager;

    public DotaJSONParser(Context context)
    {
        this.context = context;
        dataManager = new DataManager(context);
    }

    /**
     * Returns null rather than a partly filled DBInfo when the file is missing or unreadable or
     * any field is absent, so callers must check for null.
     */
    public DBInfo parseDBInfo()
    {
        DBInfo info = new DBInfo();
        try
        {
            String dbInfoFile = dataManager.readFile(context.getFilesDir() + "/Dota2/version.json");
            // Expects a top-level "Update" object holding three string fields, and getString
            // throws for any missing one, which sends control to the catch that nulls the result.
            JSONObject update = new JSONObject(dbInfoFile).getJSONObject("Update");
            info.changes = update.getString("changelog");
            info.date = update.getString("date");
            info.headerSubtext = update.getString("header_subtext");
        }
        catch (Exception e)
        {
            info = null;
            e.printStackTrace();
        }

        return info;
    }

    //JSONObject's get method throws an exception if it's called on an element that doesn't exist.
    //I don't want my code to throw an error just because some hero/item/whatever doesn't have that property
    private Object getObjectIfExists(JSONObject obj, String key) throws JSONException
    {
        // Callers cast the result to String, so a key holding a JSON number or boolean throws
        // ClassCastException even though the key exists.
        return (obj.has(key) ? obj.get(key) : null);
    }

    public void parseHeroes()
    {
        try
        {
            File folder = new File(context.getFilesDir() + "/Dota2/Heroes");
            // listFiles returns null when the folder does not exist, and the loop then throws
            // NullPointerException into the outer catch, so no heroes are added and no sort runs.
            File[] heroFiles = folder.listFiles();

            for (File file : heroFiles)
            {
                JSONObject obj;

                try
                {
                    String hero_data = dataManager.readFile(file);
                    obj = new JSONObject(hero_data).getJSONObject("Dota2Hero");
                }
                catch (Exception e)
                {
                    // A file that cannot be read or lacks the "Dota2Hero" wrapper is logged and
                    // skipped, and the remaining files still load.
                    Log.d("d2h", "ERROR WITH " + file.getName());
                    continue;
                }

                Hero hero = new Hero();
                // The file name minus its extension becomes normName, for example "hero_a.json"
                // gives "hero_a".
                hero.normName = file.getName().replace(".json", "");
                hero.name = (String) getObjectIfExists(obj, "name");
                hero.longName = (String) getObjectIfExists(obj, "long_name");
                hero.lore = (String) getObjectIfExists(obj, "lore");
                // A missing or non-numeric "id" is logged and skips this file like a bad one above.
                try
                {
                    hero.id = Integer.parseInt((String)getObjectIfExists(obj, "id"));
                }
                catch (Exception e)
                {
                    Log.d("d2h", "ERROR WITH " + file.getName());
                    continue;
                }
                hero.portrait = (String)getObjectIfExists(obj, "image_portrait");
                hero.image = (String)getObjectIfExists(obj, "image");
                hero.icon = (String)getObjectIfExists(obj, "image_icon");
                hero.audio_file = (String)getObjectIfExists(obj, "audio_file");
                hero.audio_transcription = (String)getObjectIfExists(obj, "audio_line");

                // A value other than the three listed leaves hero.type at whatever Hero sets by
                // default, and the same holds for heroClass below.
                if(obj.has("type"))
                {
                    switch(obj.getString("type"))
                    {
                        case "Strength":     hero.type = Hero.TYPE.STRENGTH;
                            break;
                        case "Intelligence": hero.type = Hero.TYPE.INTELLIGENCE;
                            break;
                        case "Agility":      hero.type = Hero.TYPE.AGILITY;
                            break;
                        default: break;
                    }
                }

                if(obj.has("class"))
                {
                    switch(obj.getString("class"))
                    {
                        case "Melee":  hero.heroClass = Hero.CLASS.MELEE;
                            break;
                        case "Ranged": hero.heroClass = Hero.CLASS.RANGED;
                            break;
                        case "Both": hero.heroClass = Hero.CLASS.BOTH;
                            break;
                        default: break;
                    }
                }

                if(obj.has("roles"))
                {
                    if(obj.getJSONObject("roles").has("role"))
                    {
                        // From here to the end of the loop body, exceptions are not caught per
                        // file: if "role" is not an array, for example, the outer catch ends the
                        // whole loop and skips the sort.
                        JSONArray rolesList = obj.getJSONObject("roles").getJSONArray("role");
                        for(int i = 0; i < rolesList.length(); i++)
                        {
                            hero.roles.add(rolesList.getString(i));
                        }
                    }
                }

                if (obj.has("talents"))
                {
                    if(obj.getJSONObject("talents").has("talent"))
                    {
                        JSONArray talentList = obj.getJSONObject("talents").getJSONArray("talent");
                        for (int i = 0; i < talentList.length(); i++)
                        {
                            JSONObject talentJson = talentList.getJSONObject(i);
                            Talent talent = new Talent();
                            // Each talent entry must carry a numeric "level" string and a "choice"
                            // array of at least two strings, otherwise the outer catch ends all
                            // hero parsing.
                            talent.level = Integer.parseInt(talentJson.getString("level"));
                            talent.choices.add(talentJson.getJSONArray("choice").getString(0));
                            talent.choices.add(talentJson.getJSONArray("choice").getString(1));
                            // A null selection means the user has not picked either choice yet.
                            talent.selected = null;
                            hero.talents.add(talent);
                        }

                        // Reversed so the last entry in the file comes first, for example file
                        // order 10, 15, 20, 25 becomes 25, 20, 15, 10.
                        Collections.reverse(hero.talents);
                    }
                }

                if(obj.has("attributes"))
                {
                    JSONObject attributesObj = obj.getJSONObject("attributes");
                    // org.json's names() returns null for an empty object, so an empty
                    // "attributes" object throws here and ends all hero parsing through the outer
                    // catch.
                    for (int i = 0; i < attributesObj.names().length(); i++)
                    {
                        String key = attributesObj.names().getString(i);
                        hero.attributes.put(key, attributesObj.getString(key));
                    }
                }

                if (obj.has("spells"))
                {
                    if(obj.getJSONObject("spells").has("spell"))
                    {
                        // If an ability fails partway, parseHeroAbilities returns only the
                        // abilities parsed before it, so the list may be short but is never null.
                        hero.abilities = parseHeroAbilities(obj.getJSONObject("spells").getJSONArray("spell"));

                        // A placeholder ability named "TALENT" is appended after the real
                        // abilities so it sits last in the loadout, and createFromPath yields a
                        // null drawable if TALENT.png is absent.
                        Ability talent = new Ability();
                        talent.name = "TALENT";
                        talent.image = "TALENT";
                        talent.showInLoadout = true;
                        talent.image_drawable = Drawable.createFromPath(context.getFilesDir()
                                + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.HERO_IMAGES_DIR + "/TALENT.png");
                        hero.abilities.add(talent);
                    }

                }

                //Now we're going to parse all the builds for THIS HERO!
                hero.heroBuilds = parseHeroBuilds(hero.name);

                // Only heroes that reached this point are added, so skipped files leave no entry
                // in the shared list.
                Dota2Heroes.heroes.add(hero);
            }

            // Sorts by display name, and a hero with a null name makes compareTo throw, which the
            // outer catch absorbs and leaves the list unsorted.
            Collections.sort(Dota2Heroes.heroes, new Comparator<Hero>()
            {
                @Override
                public int compare(Hero lhs, Hero rhs)
                {
                    return lhs.name.compareTo(rhs.name);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Collects every build file whose name contains the hero name, and returns an empty or partial
     * list instead of throwing.
     */
    private ArrayList<HeroBuild> parseHeroBuilds(String heroName)
    {
        ArrayList<HeroBuild> buildList = new ArrayList<>();

        try
        {
            // Spaces become underscores to match file names, so a hero named "Hero Name" matches
            // any file containing "Hero_Name"; a null name throws here and yields an empty list.
            heroName = heroName.replace(" ", "_");
            File folder = new File(context.getFilesDir() + "/Dota2/hero_builds");
            File[] heroBuildFiles = folder.listFiles();

            for (File file : heroBuildFiles)
            {
                // This is a substring test, so a hero whose underscored name appears inside
                // another hero's file names also picks up those files.
                if (!file.getName().contains(heroName))
                    continue;

                String build_data = dataManager.readFile(file);
                // One unreadable file or a missing "Dota2HeroBuild" wrapper ends the loop through
                // the outer catch, keeping the builds already collected.
                JSONObject obj = new JSONObject(build_data).getJSONObject("Dota2HeroBuild");
                HeroBuild build = new HeroBuild();
                build.name = (String)getObjectIfExists(obj, "build_name");
                build.date = (String)getObjectIfExists(obj, "date");

                //PARSE TALENT BUILD
                if(obj.has("talent_build"))
                {
                    if(obj.getJSONObject("talent_build").has("talent"))
                    {
                        JSONArray talentArray = obj.getJSONObject("talent_build").getJSONArray("talent");
                        for (int i = 0; i < talentArray.length(); i++)
                        {
                            build.talentBuild.add(talentArray.getString(i));
                        }

                        // Reversed for the same reason as hero talents, so build order matches the
                        // hero's reversed talent list.
                        Collections.reverse(build.talentBuild);
                    }
                }

                //PARSE SKILL BUILD
                if(obj.has("skill_build"))
                {
                    if(obj.getJSONObject("skill_build").has("skill"))
                    {
                        JSONArray skillArray = obj.getJSONObject("skill_build").getJSONArray("skill");
                        for (int i = 0; i < skillArray.length(); i++)
                        {
                            JSONObject skill = skillArray.getJSONObject(i);
                            // "number" is 1-based, so "1" goes to index 0 of the 25 slots. A number
                            // outside 1-25 throws, which ends parsing of this hero's remaining build files.
                            int level = Integer.parseInt(skill.getString("number")) - 1;
                            // set replaces the slot, so two entries with the same number leave
                            // only the later name.
                            build.skillBuild.set(level, skill.getString("name"));
                        }
                    }
                }

                //PARSE ITEM BUILDS
                if(obj.has("item_builds"))
                {
                    if(obj.getJSONObject("item_builds").has("item_build"))
                    {
                        JSONArray itemBuildArray = obj.getJSONObject("item_builds").getJSONArray("item_build");

                        //for all the "item_build" elements in the json file
                        for (int i = 0; i < itemBuildArray.length(); i++)
                        {
                            //make sure this is an object
                            if (itemBuildArray.get(i) instanceof JSONObject)
                            {
                                // Each item build has its own try, so a malformed category or a
                                // missing "item" array drops only that category and not the whole
                                // build file.
                                try
                                {
                                    //if it IS, create a new ItemBuild
                                    JSONObject itemBuildObj = itemBuildArray.getJSONObject(i);
                                    ItemBuild itemBuild = new ItemBuild();
                                    itemBuild.name = itemBuildObj.getString("item_category");

                                    JSONArray itemBuildItemsArray = itemBuildObj.getJSONArray("item");

                                    //for all the "item" elements in the json file
                                    for (int j = 0; j < itemBuildItemsArray.length(); j++)
                                    {
                                        // A bad single item entry is dropped silently and the rest
                                        // of the category still loads.
                                        try
                                        {
                                            JSONObject itemObj = itemBuildItemsArray.getJSONObject(j);
                                            String itemFileName = itemObj.getString("xml");
                                            // Strips the extension, for example "item_x.xml"
                                            // becomes "item_x".
                                            itemFileName = itemFileName.replace(".xml", "");
                                            itemBuild.items.add(itemFileName);
                                        } catch (Exception e)
                                        {
                                        }
                                    }
                                    // A category is kept even if every one of its items failed,
                                    // leaving it with an empty item list.
                                    build.itemBuild.add(itemBuild);
                                } catch (Exception e)
                                {}
                            }
                        }
                    }
                }

                // A build is added with whichever sections were present, and absent sections stay
                // at HeroBuild's defaults.
                buildList.add(build);
            }
        }
        catch (Exception e)
        {
            Log.d("d2h", "ERROR PARSING " + heroName + "'s Builds.");
            e.printStackTrace();
        }

        return buildList;
    }

    /**
     * Any exception stops the loop, logs the whole source array and returns only the abilities
     * parsed before the bad one.
     */
    private ArrayList<Ability> parseHeroAbilities(JSONArray abilities)
    {
        ArrayList<Ability> abilityList = new ArrayList<>();

        try
        {
            for (int i = 0; i < abilities.length(); i++)
            {
                JSONObject abilityObj = abilities.getJSONObject(i);
                Ability ability = new Ability();
                ability.name = (String)getObjectIfExists(abilityObj, "name");
                ability.image = (String)getObjectIfExists(abilityObj, "image");
                // The drawable is loaded from the hero image folder using the image name plus
                // ".png", and createFromPath returns null when that file does not exist, including
                // when image is null.
                ability.image_drawable = Drawable.createFromPath(context.getFilesDir()
                        + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.HERO_IMAGES_DIR + "/" + ability.image + ".png");
                ability.description = (String)getObjectIfExists(abilityObj, "description");
                ability.tooltip = (String)getObjectIfExists(abilityObj, "tooltip");
                ability.audio_file = (String)getObjectIfExists(abilityObj, "audio_file");
                ability.lore = (String)getObjectIfExists(abilityObj, "lore");
                ability.ability = (String)getObjectIfExists(abilityObj, "ability");
                ability.affects = (String)getObjectIfExists(abilityObj, "affects");
                ability.damage = (String)getObjectIfExists(abilityObj, "damage");
                ability.cooldown = (String)getObjectIfExists(abilityObj, "cooldown");
                ability.manacost = (String)getObjectIfExists(abilityObj, "manacost");
                ability.aghanimUpgrade = (String)getObjectIfExists(abilityObj, "aghanim_upgrade");
                ability.spellImmunity = (String)getObjectIfExists(abilityObj, "spell_immunity");
                ability.dispellable = (String)getObjectIfExists(abilityObj, "dispel");
                ability.linkens = (String)getObjectIfExists(abilityObj, "linkens");
                ability._break = (String)getObjectIfExists(abilityObj, "break");
                ability.root = (String)getObjectIfExists(abilityObj, "root");
                ability.illusions = (String)getObjectIfExists(abilityObj, "illusions");

                // Only the exact string "true" sets the flag; any other string clears it, absence
                // keeps Ability's default, and a JSON boolean fails the String cast and ends the
                // loop.
                String showInLoadout = (String)getObjectIfExists(abilityObj, "show_in_loadout");
                if(showInLoadout != null)
                {
                    if (showInLoadout.equals("true"))
                        ability.showInLoadout = true;
                    else
                        ability.showInLoadout = false;
                }

                //get spell attributes...
                if(abilityObj.has("extra"))
                {
                    if(abilityObj.getJSONObject("extra").has("kvpair"))
                    {
                        // Each kvpair entry must be an object with both "key" and "value",
                        // otherwise the whole remaining ability list is cut off.
                        JSONArray kvpairObj = abilityObj.getJSONObject("extra").getJSONArray("kvpair");
                        for (int j = 0; j < kvpairObj.length(); j++)
                        {
                            JSONObject kvpair = kvpairObj.getJSONObject(j);
                            ability.kvpairs.put(kvpair.getString("key"), kvpair.getString("value"));
                        }
                    }
                }
                abilityList.add(ability);
            }
        }
        catch(Exception e)
        {
            Log.d("d2h", abilities.toString());
            e.printStackTrace();
        }

        return abilityList;
    }

    /**
     * Unlike parseHeroes, every per-file step sits inside the inner try, so any malformed item
     * file is skipped and the loop still reaches the sort.
     */
    public void parseItems()
    {
        try
        {
            File folder = new File(context.getFilesDir() + "/Dota2/Items");
            File[] itemFiles = folder.listFiles();

            for (File file : itemFiles)
            {
                try
                {
                    String item_data = dataManager.readFile(file);
                    JSONObject obj = new JSONObject(item_data).getJSONObject("Dota2Item");
                    Item item = new Item();
                    item.normName = file.getName().replace(".json", "");
                    item.name = (String) getObjectIfExists(obj, "name");
                    item.type = (String) getObjectIfExists(obj, "type");
                    item.lore = (String) getObjectIfExists(obj, "lore");
                    // A missing "id" gives parseInt a null, which throws NumberFormatException and
                    // skips this item.
                    item.id = Integer.parseInt((String) getObjectIfExists(obj, "id"));
                    item.image = (String) getObjectIfExists(obj, "image");

                    //Each '1' character at index i of the shop string sets bit i of purchaseLocations
                    if (obj.has("shop"))
                    {
                        // Reset to zero only when a shop string exists, otherwise Item's default
                        // stays. For "101", index 0 sets bit 0 (1) and index 2 sets bit 2 (4),
                        // giving 5.
                        item.purchaseLocations = 0;
                        String shop = obj.getString("shop");
                        for (int i = shop.length() - 1; i >= 0; i--)
                        {
                            if (shop.charAt(i) == '1')
                            {
                                int bitwise = 1;
                                // Shifting left i times equals 1 << i for i below 32, but at index
                                // 32 and beyond the repeated shifts reach 0, so those characters
                                // set no bit.
                                for (int j = 0; j < i; j++)
                                {
                                    bitwise = bitwise << 1;
                                }
                                item.purchaseLocations |= bitwise;
                            }
                        }
                    }

                    //Attributes...
                    if (obj.has("attributes"))
                    {
                        JSONObject attributesObj = obj.getJSONObject("attributes");
                        // As with heroes, an empty "attributes" object makes names() return null,
                        // which here skips just this item.
                        for (int i = 0; i < attributesObj.names().length(); i++)
                        {
                            String key = attributesObj.names().getString(i);
                            item.attributes.put(key, attributesObj.getString(key));
                        }
                    }

                    //Bonuses...
                    if (obj.has("bonuses"))
                    {
                        if (obj.getJSONObject("bonuses").has("bonus"))
                        {
                            JSONArray bonusList = obj.getJSONObject("bonuses").getJSONArray("bonus");
                            for (int i = 0; i < bonusList.length(); i++)
                            {
                                item.bonuses.add(bonusList.getString(i));
                            }
                        }
                    }

                    //Built From...
                    if (obj.has("built_from"))
                    {
                        if (obj.getJSONObject("built_from").has("component"))
                        {
                            JSONArray builtFromList = obj.getJSONObject("built_from").getJSONArray("component");
                            for (int i = 0; i < builtFromList.length(); i++)
                            {
                                item.builtFrom.add(builtFromList.getString(i));
                            }
                        }
                    }

                    //Builds Into...
                    if (obj.has("builds_into"))
                    {
                        if (obj.getJSONObject("builds_into").has("component"))
                        {
                            JSONArray buildsIntoList = obj.getJSONObject("builds_into").getJSONArray("component");
                            for (int i = 0; i < buildsIntoList.length(); i++)
                            {
                                item.buildsInto.add(buildsIntoList.getString(i));
                            }
                        }
                    }

                    //Item Abilities...
                    if (obj.has("abilities"))
                    {
                        if (obj.getJSONObject("abilities").has("ability"))
                        {
                            // The item name is passed only so failures can be logged against it.
                            item.abilities = parseItemAbilities(obj.getJSONObject("abilities").getJSONArray("ability"), item.name);
                        }
                    }
                    // Only items whose whole file parsed without error are added.
                    Dota2Heroes.items.add(item);
                }
                catch (Exception e)
                {
                    Log.d("d2h", "ERROR WITH " + file.getName());
                    e.printStackTrace();
                }
            }

            // Sorts by display name, and a null name makes the comparator throw into the outer
            // catch, leaving the list unsorted.
            Collections.sort(Dota2Heroes.items, new Comparator<Item>()
            {
                @Override
                public int compare(Item lhs, Item rhs)
                {
                    return lhs.name.compareTo(rhs.name);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads item abilities with fewer fields than hero abilities and loads no image; any exception
     * stops the loop and returns the abilities parsed so far.
     */
    private ArrayList<Ability> parseItemAbilities(JSONArray abilities, String itemname)
    {
        ArrayList<Ability> abilityList = new ArrayList<>();

        try
        {
            for (int i = 0; i < abilities.length(); i++)
            {
                JSONObject abilityObj = abilities.getJSONObject(i);
                Ability ability = new Ability();
                ability.name = (String) getObjectIfExists(abilityObj, "name");
                ability.description = (String) getObjectIfExists(abilityObj, "description");
                ability.tooltip = (String) getObjectIfExists(abilityObj, "tooltip");
                ability.audio_file = (String) getObjectIfExists(abilityObj, "audio_file");
                // Items store their "target" value in the field hero abilities fill from
                // "ability", and the spell immunity and dispel fields also come from different
                // keys than in parseHeroAbilities.
                ability.ability = (String) getObjectIfExists(abilityObj, "target");
                ability.affects = (String) getObjectIfExists(abilityObj, "affects");
                ability.damage = (String) getObjectIfExists(abilityObj, "damage");
                ability.cooldown = (String) getObjectIfExists(abilityObj, "cooldown");
                ability.manacost = (String) getObjectIfExists(abilityObj, "manacost");
                ability.spellImmunity = (String) getObjectIfExists(abilityObj, "pierces_spell_immunity");
                ability.dispellable = (String) getObjectIfExists(abilityObj, "dispellable");

                //get spell attributes...
                if (abilityObj.has("extra"))
                {
                    if (abilityObj.getJSONObject("extra").has("kvpair"))
                    {
                        JSONArray kvpairObj = abilityObj.getJSONObject("extra").getJSONArray("kvpair");
                        for (int j = 0; j < kvpairObj.length(); j++)
                        {
                            JSONObject kvpair = kvpairObj.getJSONObject(j);
                            ability.kvpairs.put(kvpair.getString("key"), kvpair.getString("value"));
                        }
                    }
                }
                // Added only after all of its fields and kvpairs parsed, so a failing ability is
                // left out along with every one after it.
                abilityList.add(ability);
            }
        }
        catch (Exception e)
        {
            Log.d("d2h", "ERROR WITH " + itemname);
            e.printStackTrace();
        }

        return abilityList;
    }
}
