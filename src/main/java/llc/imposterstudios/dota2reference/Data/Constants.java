/*
 * Holds app-wide constants: settings preference keys and their defaults, local content paths and
 * directory names, cloud service identifiers and billing product IDs. APIManager joins the path
 * pieces onto the app's files directory, nesting the content directories under
 * SERVER_PROJECT_NAME.
 */
package llc.imposterstudios.dota2reference.Data;

import com.amazonaws.regions.Regions;

public class Constants {

    /* Algorithm constants */
    public static final int DATA_LOAD_TIMEOUT_SECONDS = 10;

    /* AWS constants */
    public static final String AWS_ANALYTICS_APP_ID = "YOUR_AWS_ANALYTICS_APP_ID";
    public static final String AWS_IDENTITY_POOL_ID = "YOUR_AWS_IDENTITY_POOL_ID";
    /**
     * Region used together with the identity pool ID to obtain AWS credentials.
     */
    public static final Regions AWS_CREDENTIALS_REGIONS = Regions.US_EAST_1;

    /* Authentication/Server auth constants */
    public static final String SERVER_PROJECT_NAME = "Dota2";

    /* Dota 2 specific constants */
    public static final String DOTA2_CLIENT_PATCH_LIST_URL = "https://dota2.gamepedia.com/Patches";

    /* Shared app preference constants */
    public static final String SETTINGS_KEY = "llc.imposterstudios.dota2reference.PREFERENCES";
    /**
     * Preference keys inside the SETTINGS_KEY file; each *_DEFAULT is the value to assume when its
     * key is absent.
     */
    public static final String SETTINGS_LABELS_KEY = "show_labels";
    public static final boolean SETTINGS_LABELS_DEFAULT = true;
    public static final String SETTINGS_ALLOW_NOTIFICATIONS_KEY = "allow_notifications";
    public static final boolean SETTINGS_ALLOW_NOTIFICATIONS_DEFAULT = true;
    public static final String SETTINGS_AUTO_UPDATE_KEY = "auto_update";
    public static final boolean SETTINGS_AUTO_UPDATE_DEFAULT = true;
    public static final String SETTINGS_AUTO_APP_UPDATE_KEY = "auto_app_update";
    public static final String SETTINGS_FAVORITE_HEROES_KEY = "favorite_heroes";
    public static final String SETTINGS_DB_INFO_OBJECT = "dbinfo";
    /**
     * When true, APIManager appends "&beta=1" to every backend request.
     */
    public static final String SETTINGS_BETA_KEY = "beta";
    public static final String SETTINGS_SEEN_MESSAGES_INDEX = "seen_msg_index";
    public static final String PREF_UPDATE_TIME_MS = "update_time_ms";

    /* Reference path constants */
    public static final String VERSION_JSON_FILE = SERVER_PROJECT_NAME + "/version.json";
    public static final String HERO_XML_FILE = SERVER_PROJECT_NAME + "/hero_list.json";
    public static final String ITEM_XML_FILE = SERVER_PROJECT_NAME + "/item_list.json";
    /**
     * Bare names that APIManager places under filesDir/SERVER_PROJECT_NAME, both when deleting
     * content and, for the special directory, when saving the header image.
     */
    public static final String HERO_DIR = "Heroes";
    public static final String ITEM_DIR = "Items";
    public static final String SPECIAL_DIR = "special";
    public static final String HERO_IMAGES_DIR = "hero_images";
    public static final String ITEM_IMAGES_DIR = "item_images";
    public static final String HERO_AUDIO_DIR = "hero_sounds";
    public static final String HERO_BUILDS_DIR = "hero_builds";
    public static final String ITEM_AUDIO_DIR = "item_sounds";
    /**
     * Stored inside the special directory.
     */
    public static final String HEADER_IMAGE_FILE = "header_image.png";
    public static final String MAP_IMAGE_FILE = "minimap.png";
    /**
     * Kept directly in the files directory, not under SERVER_PROJECT_NAME; deleted after a
     * successful extraction.
     */
    public static final String ZIP_FILE = "Dota2.zip";

    /* In App Billing */
    public static final String GOOGLE_PLAY_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * In-app product IDs for the donation purchases.
     */
    public static final String GOOGLE_PLAY_PRODUCT_ONE = "donate1";
    public static final String GOOGLE_PLAY_PRODUCT_TWO = "donate2";
    public static final String GOOGLE_PLAY_PRODUCT_FIVE = "donate5";
}
