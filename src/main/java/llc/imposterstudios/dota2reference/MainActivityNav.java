/*
 * Loads hero and item reference data and shows it in fragments swapped inside a navigation-drawer
 * screen. It also handles search filtering, donations through in-app billing, bug-report feedback
 * and developer messages stored in DynamoDB. On start it either reuses lists already in memory,
 * parses local JSON files through loadDataHandler, or downloads the data archive. The download
 * reports through archiveProgressHandler and archiveDownloadHandler, and on success it sends
 * loadDataHandler a message to parse again. After each load, if auto-update is enabled,
 * versionCheckHandler may offer a newer archive, which starts the same download path. Static
 * fields (current_state, defaultState, favoriteHeroes, total_donated and the Dota2Heroes
 * collections) carry state across activity instances and are read by other handlers and fragments.
 */
package llc.imposterstudios.dota2reference;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.GooglePlayMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import llc.imposterstudios.dota2reference.Data.Constants;
import llc.imposterstudios.dota2reference.Data.DataManager;
import llc.imposterstudios.dota2reference.Data.DotaJSONParser;
import llc.imposterstudios.dota2reference.Data.PersistenceManager;
import llc.imposterstudios.dota2reference.Fragments.AboutFragment;
import llc.imposterstudios.dota2reference.Fragments.ItemViewFragment;
import llc.imposterstudios.dota2reference.Fragments.SettingsFragment;
import llc.imposterstudios.dota2reference.Fragments.TypeViewFragment;
import llc.imposterstudios.dota2reference.Objects.DBInfo;
import llc.imposterstudios.dota2reference.Objects.DevMessage;
import llc.imposterstudios.dota2reference.Objects.Feedback;
import llc.imposterstudios.dota2reference.Views.UpdateView;

/**
 * Acts as click listener for the donate button, update button and donated star, as query listener
 * for the toolbar SearchView, and as the callback target for BillingProcessor.
 */
public class MainActivityNav extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, BillingProcessor.IBillingHandler {

    /**
     * Tracks which fragment currently fills content_view. selectDrawerItem, loadDataHandler and
     * onBackPressed set it; onQueryTextChange and onCreate read it to choose a filter target or a
     * fragment to restore.
     */
    public enum STATE { GRID_VIEW, ITEM_VIEW, ABOUT_VIEW, SETTINGS_VIEW, CHANGELOG_VIEW }
    /**
     * Reset to GRID_VIEW at the end of every onCreate. onBackPressed returns to this view before
     * it offers to exit.
     */
    public static STATE defaultState;

    Context context;
    SharedPreferences preferences;
    /**
     * Static, so it outlives a recreated activity; onCreate reads it to restore the last hero or
     * item view when data is still in memory.
     */
    public static STATE current_state;
    /**
     * Holds the time reported by the version check, or the current time before a first download.
     * It is written to PREF_UPDATE_TIME_MS only after an archive download succeeds.
     */
    long updateTime = 0;
    /**
     * Recomputed from owned products in every onResume, weighting donate1, donate2 and donate5 as
     * 1, 2 and 5.
     */
    public static int total_donated = 0;
    private Toolbar toolbar;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nvDrawer;
    private ImageView headerImage;
    private TextView headerTitle;
    Button donateBtn, updateBtn;
    ImageView donatedStar;
    FrameLayout container;
    LinearLayout noDataLayout;
    BillingProcessor bp;
    DynamoDBMapper mapper;
    AmazonDynamoDBClient ddbClient;

    TypeViewFragment typeViewFragment;
    ItemViewFragment itemViewFragment;
    AboutFragment aboutFragment;
    SettingsFragment settingsFragment;

    DataManager dataManager;
    DotaJSONParser jsonParser;
    UpdateView updateView;
    /**
     * Rebuilt as a fresh copy of the stored preference set on every data load.
     */
    public static Set<String> favoriteHeroes;

    /**
     * Shared by the parse step and the archive download; onCreate configures it as a
     * non-cancelable horizontal bar before any path can show it.
     */
    ProgressDialog loadDataDialog;
    /**
     * When true, onCreate reloads even if the in-memory lists are non-empty; that branch resets it
     * to false.
     */
    public static boolean deleteLocalContentCalled=false;
    public static boolean updateDBCalled=false;

    /**
     * Created on the main thread, so handleMessage runs there; any sender (onCreate,
     * archiveDownloadHandler) only posts an empty message and all parsing and UI work happens
     * here.
     */
    Handler loadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message handlerMessage) {
            try {
                try {
                    // Clearing first makes a reload after an update start from empty lists.
                    Dota2Heroes.heroes.clear();
                    Dota2Heroes.items.clear();
                    loadDataDialog.show();
                } catch (Exception e) {}

                try {
                    // Heroes, items and database info are parsed on three separate threads so they
                    // run in parallel; each one swallows its own exception so one failure does not
                    // stop the others.
                    Thread loadHeroes = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                jsonParser.parseHeroes();
                            } catch (Exception e ) { }
                        }
                    });

                    Thread loadItems = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                jsonParser.parseItems();
                            } catch (Exception e ) { }
                        }
                    });

                    Thread loadInfo = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Replaces the static info object that loadHeader later reads for
                                // the drawer subtext.
                                Dota2Heroes.localDBInfo = jsonParser.parseDBInfo();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });

                    Log.d("d2h", "Start loading data...");
                    loadHeroes.start();
                    loadItems.start();
                    loadInfo.start();


                    // Gather user favorites
                    Set<String> tmp = preferences.getStringSet(Constants.SETTINGS_FAVORITE_HEROES_KEY, new HashSet<String>());
                    // The set returned by getStringSet must not be modified, so its entries are
                    // copied into a new mutable set.
                    favoriteHeroes = new HashSet<String>();
                    for( String hero : tmp ) {
                        favoriteHeroes.add(hero);
                    }

                    try {
                        // join blocks this thread until hero parsing ends, so the hero grid
                        // refreshes before the wait for items and info.
                        loadHeroes.join();
                        typeViewFragment.refresh();
                         } catch(Exception e) {}
                    try {
                        loadItems.join();
                        // Info must finish before loadHeader below reads localDBInfo.
                        loadInfo.join();
                        itemViewFragment.refresh();
                         } catch(Exception e) {}

                    Log.d("d2h", "Done loading data.");
                    loadHeader();

                    // Reveals the content area and unlocks the drawer only after parsing, then
                    // lands on the hero grid and sets GRID_VIEW.
                    container.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_view, typeViewFragment);

                    toolbar.setTitle(getString(R.string.heroes_text));
                    current_state = STATE.GRID_VIEW;
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (Exception e) {}
            }finally{
                loadDataDialog.hide();
                // Auto-update defaults to true, so after every load, including the reload that
                // follows a finished download, a version check and header image download start.
                if( preferences.getBoolean(Constants.SETTINGS_AUTO_UPDATE_KEY, true) ) {
                    dataManager.checkUpdateAvailable(versionCheckHandler);
                    dataManager.downloadImage(imageDownloadHandler);
                }
                noDataLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads "data" (update available) and "updateTime" from the message. updateTime is stored
     * before the dialog so archiveDownloadHandler can persist it if the user accepts.
     */
    public Handler versionCheckHandler = new Handler(){
        @Override
        public void handleMessage(Message handlerMessage) {
            Bundle bundle = handlerMessage.getData();
            boolean updateAvailable = bundle.getBoolean("data");
            updateTime = bundle.getLong("updateTime");

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button starts a download, reusing the same progress and
                    // completion handlers as the first-run download; cancel does nothing.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            dataManager.downloadUpdate(archiveProgressHandler, archiveDownloadHandler);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            // No dialog appears when no update is available, including after a manual check from
            // the update button.
            if( updateAvailable ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage( Html.fromHtml(getString(R.string.update_available_text_1) + getString(R.string.update_available_text_2))).
                        setPositiveButton(getString(R.string.dialog_update), dialogClickListener).
                        setNegativeButton(getString(R.string.dialog_cancel), dialogClickListener).setCancelable(false).show();
            }
        }
    };

    //Gives the AsyncTask calling this an explanation code so that it knows what progress values it needs to update
    public Handler archiveProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message handlerMessage) {
            Bundle bundle = handlerMessage.getData();
            int code = bundle.getInt("code");
            // The codes come from DataManager. SET_MAX and SET_PROGRESS fill the "%1d MB / %2d MB"
            // format set in onCreate, for example max 40 and progress 12 show "12 MB / 40 MB".
            switch(code) {
                case DataManager.UPDATE_DIALOG_SHOW:
                    loadDataDialog.show();
                    break;

                case DataManager.UPDATE_DIALOG_DISMISS:
                    // Dismisses only if the dialog is showing, so a repeated dismiss code does
                    // nothing.
                    if( loadDataDialog.isShowing() ) loadDataDialog.dismiss();
                    break;

                case DataManager.UPDATE_DIALOG_SET_MAX:
                    int max = bundle.getInt("max");
                    loadDataDialog.setMax(max);
                    break;

                case DataManager.UPDATE_DIALOG_SET_PROGRESS: {
                    int progress = bundle.getInt("progress");
                    loadDataDialog.setProgress(progress);
                    break;
                }
            }
        }
    };

    /**
     * Receives the result of downloadUpdate with a "success" boolean in its bundle.
     */
    public Handler archiveDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message handlerMessage) {
            Bundle bundle = handlerMessage.getData();
            boolean success = bundle.getBoolean("success");

            if( success ) {
                SharedPreferences.Editor editor = preferences.edit();
                // The update time is recorded only after success, so a failed download keeps the
                // previous stored time.
                editor.putLong(Constants.PREF_UPDATE_TIME_MS, updateTime);
                editor.apply();
                Log.d("d2h", "Archive download succeeded");

                try {
                    // Persisting the info lets the next onCreate read it; if that read fails,
                    // onCreate falls back to an empty DBInfo.
                    PersistenceManager.writeObject(context, Constants.SETTINGS_DB_INFO_OBJECT, Dota2Heroes.localDBInfo);
                } catch (Exception e ){}

                loadDataHandler.sendEmptyMessage(0); // Force recalculating of data, simulating a new launch

            } else {
                // On failure only an OK dialog is shown, with no retry; the user can start another
                // check from the update button.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.download_db_error_text)).
                        setNegativeButton(context.getString(R.string.dialog_ok), null)
                        .setCancelable(false).show();
            }
        }
    };

    /**
     * Refreshes the drawer header only when the image download reports success.
     */
    public Handler imageDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message handlerMessage) {
            Bundle bundle = handlerMessage.getData();
            boolean success = bundle.getBoolean("success");

            if( success ) {
                loadHeader();
            }
        }
    };

    /**
     * Ignores the message contents and always shows the app-update dialog.
     */
    public Handler appUpdateAvailableHandler = new Handler(){
        @Override
        public void handleMessage(Message handlerMessage) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                // Tries the Play Store app through the market scheme first; if no
                                // activity handles it, the same package page opens as a web URL.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage( Html.fromHtml(getString(R.string.app_update_available_text_1) + " <font color=\"#B75D5D\"><b>" + getString(R.string.app_update_available_text_2) + "</b></font> " + getString(R.string.app_update_available_text_3))).
                    setPositiveButton(getString(R.string.dialog_update), dialogClickListener).
                    setNegativeButton(getString(R.string.dialog_cancel), dialogClickListener).setCancelable(false).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: preferences, views, the progress dialog and localDBInfo are all set
        // before the load or download branch below, because the handlers use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_nav);

        context = this;
        preferences = getSharedPreferences(Constants.SETTINGS_KEY, Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize drawer
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        nvDrawer = (NavigationView) findViewById(R.id.nvView);

        // Adding Header programmatically
        View headerView = nvDrawer.inflateHeaderView(R.layout.drawer_header);
        headerImage = (ImageView) headerView.findViewById(R.id.drawer_header_image);
        headerTitle = (TextView) headerView.findViewById(R.id.drawer_header_title);

        donateBtn = (Button) headerView.findViewById(R.id.donate_btn);
        donateBtn.setOnClickListener(this);

        // Setup drawer view
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });

        // Create drawer toggle and add to the layout
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle as a drawer listener keeps the hamburger icon in step with the
        // drawer; onPostCreate syncs its initial state.
        mDrawer.addDrawerListener(drawerToggle);

        // The parser is kept in a field because loadDataHandler's threads use it on every load.
        jsonParser = new DotaJSONParser(context);

        //Setup in-app billing
        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);

        //Initialize AWS database
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                this, // Application context.
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Constants.AWS_CREDENTIALS_REGIONS // Region
        );

        // This client and mapper back WriteFeedbackToAWS; the read tasks build their own.
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        mapper = new DynamoDBMapper(ddbClient);

        typeViewFragment = new TypeViewFragment();
        itemViewFragment = new ItemViewFragment();
        aboutFragment = new AboutFragment();
        settingsFragment=new SettingsFragment();

        container = (FrameLayout)findViewById(R.id.content_view);

        donatedStar = (ImageView)findViewById(R.id.donated_star);
        donatedStar.setOnClickListener(this);

        noDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
        updateBtn = (Button)findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(this);

        // Created once here; selectDrawerItem opens its dialog for update notes.
        updateView = new UpdateView(this);

        // If initialization fails, Dota2Heroes.analytics stays unset, and onPause, onResume and
        // onProductPurchased check it for null before use.
        try {
            //Initialize the AWS Analytics service
            Dota2Heroes.analytics = MobileAnalyticsManager.getOrCreateInstance(
                    getApplicationContext(), //Application context
                    "YOUR_MOBILE_ANALYTICS_APP_ID",//Amazon Mobile Analytics App ID
                    "YOUR_COGNITO_IDENTITY_POOL_ID"//Amazon Cognito Identity Pool ID
            );
        } catch (InitializationException ex) {
            Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", ex);
        }

        loadDataDialog = new ProgressDialog(context);
        loadDataDialog.setCancelable(false);
        // Two integer placeholders: current progress, then max.
        loadDataDialog.setProgressNumberFormat("%1d MB / %2d MB");
        loadDataDialog.setMessage(Html.fromHtml("<b><font color=\"#B75D5D\">" + context.getString(R.string.download_db_text_1) + "..." ));
        loadDataDialog.setIndeterminate(false);
        loadDataDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        try {
            // Any read failure, including a missing file on first run, gives an empty DBInfo whose
            // fields loadHeader checks for null.
            Dota2Heroes.localDBInfo = (DBInfo)PersistenceManager.readObject(context, Constants.SETTINGS_DB_INFO_OBJECT);
        } catch( Exception e )  {
            Dota2Heroes.localDBInfo=new DBInfo();
        }

        dataManager = new DataManager(this);

        // The static lists outlive the activity, so after a recreation (for example a rotation)
        // the data is reused; only GRID_VIEW and ITEM_VIEW are restored and every other state
        // shows the hero grid.
        if( !Dota2Heroes.heroes.isEmpty() && !Dota2Heroes.items.isEmpty() && !deleteLocalContentCalled ) {
            Log.d("d2h","onCreate() called. Data already present, no need to load...");

            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            switch(current_state) {
                case GRID_VIEW: {
                    transaction.replace(R.id.content_view, typeViewFragment);
                    toolbar.setTitle(getString(R.string.heroes_text));
                    break;
                }

                case ITEM_VIEW: {
                    transaction.replace(R.id.content_view, itemViewFragment);
                    toolbar.setTitle(getString(R.string.items_text));
                    break;
                }

                default: {
                    transaction.replace(R.id.content_view, typeViewFragment);
                    toolbar.setTitle(getString(R.string.heroes_text));
                }
            }

            transaction.addToBackStack(null);
            transaction.commit();

            noDataLayout.setVisibility(View.GONE);
            loadHeader();
        } else {
            // If json files exist, they will be parsed. Otherwise
            // the data archive will be downloaded.
            deleteLocalContentCalled = false;
            // Both JSON files must exist to parse locally; if either is missing the whole archive
            // is downloaded.
            if( dataManager.fileExists(context.getFilesDir() + "/Dota2/hero_list.json") && dataManager.fileExists(context.getFilesDir() + "/Dota2/item_list.json") ) {
                loadDataHandler.sendEmptyMessage(0);
            } else {
                // No version check has run on this path, so the current time is what
                // archiveDownloadHandler saves on success.
                updateTime = System.currentTimeMillis();
                dataManager.downloadUpdate(archiveProgressHandler, archiveDownloadHandler);
            }
        }

        // Notifications default to allowed; the subscription is wrapped so a messaging failure
        // does not stop startup.
        if( preferences.getBoolean(Constants.SETTINGS_ALLOW_NOTIFICATIONS_KEY, true) ) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("updates");
            } catch (Exception e) { e.printStackTrace(); }
        }

        defaultState = STATE.GRID_VIEW;

        // Both tasks scan remote tables in the background and only show dialogs in onPostExecute
        // on the main thread.
        new ReadFeedbackFromAWS().execute();
        new ReadMessagesFromAWS().execute();
    }

    /**
     * Never calls super, so the back stack is not popped. From any non-default view back jumps to
     * the default view; for example ABOUT_VIEW goes back to the hero grid, and a second back press
     * on GRID_VIEW asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        Log.d("d2h","current="+current_state+", default="+defaultState);

        if( current_state != defaultState ) {

            //Create temp vars for resource locations
            Fragment fragment = null;
            String title = null;

            //Check which view is the default and set the vars accordingly
            switch( defaultState ) {
                case GRID_VIEW: {
                    fragment = typeViewFragment;
                    current_state = STATE.GRID_VIEW;
                    title = getString(R.string.heroes_text);
                    break;
                }

                case ITEM_VIEW: {
                    fragment = itemViewFragment;
                    current_state = STATE.ITEM_VIEW;
                    title = getString(R.string.items_text);
                    break;
                }

                default: {
                    fragment = typeViewFragment;
                    current_state = STATE.GRID_VIEW;
                    title = getString(R.string.heroes_text);
                }
            }

            // Every branch above sets both values, so this check always passes as written.
            if( fragment != null && title != null ) {
                //If we have a valid fragment and title, replace the current view with
                //the new fragment and update the title
                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_view, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                setTitle(title);
            }
        } else {
            //If current state is on the fragment that has been set as default,
            //prompt the user with an AlertDialog to exit the application
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.exit_app_dialog_text)).setPositiveButton(getString(R.string.dialog_yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.dialog_no), dialogClickListener).setCancelable(true).show();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Links the toolbar SearchView to the searchable configuration and routes text changes to this
     * activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Get the SearchView and set the searchable configuration
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        //Return true to display menu
        return true;
    }

    /**
     * Returning false lets the SearchView perform its default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters on every keystroke by sending the text under "filter" to the visible fragment's
     * filterHandler. Only the hero grid and item view are filtered; other views return early. It
     * returns false so the SearchView keeps its own handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Handler h = null;
        Bundle filterData = new Bundle();

        // No state is set until the first data load finishes: no grid to filter yet.
        if( current_state == null ) {
            return false;
        }

        switch( current_state ) {
            case GRID_VIEW: {
                h = typeViewFragment.filterHandler;
                break;
            }

            case ITEM_VIEW: {
                h = itemViewFragment.filterHandler;
                break;
            }

            default: {
                return false;
            }
        }

        //Send the filter string to the fragment's corresponding handler
        filterData.putString("filter", newText);
        Message m = h.obtainMessage();
        m.setData(filterData);
        h.sendMessage(m);

        return false;
    }

    /**
     * The header image is optional and set only if the downloaded file exists. The subtext appears
     * in small type under the app name only when localDBInfo supplies one; errors are printed and
     * the header keeps its previous content.
     */
    private void loadHeader() {
        try{
            //Load the header image from the app's directory if it exists.
            File headerImageFile = new File(getFilesDir() + "/Dota2/special/header_image.png");

            if( headerImageFile.exists() ) {
                headerImage.setImageDrawable(Drawable.createFromPath(headerImageFile.getAbsolutePath()));
            }

            if( Dota2Heroes.localDBInfo.headerSubtext != null ) {
                headerTitle.setText(Html.fromHtml(getResources().getString(R.string.app_name) + "<br/><small>" + Dota2Heroes.localDBInfo.headerSubtext + "</small>"));
            }
        } catch(Exception e ) { e.printStackTrace(); }
    }

    /**
     * Fragment items replace content_view, check the item and set the title. Bug report and update
     * notes only open dialogs, leaving fragment null so the view and state stay as they are. The
     * drawer closes in every case.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Create a new fragment and specify the fragment to show based on nav item clicked

        Fragment fragment = null;
        switch(menuItem.getItemId()) {
            case R.id.drawer_item_about:
                fragment = aboutFragment;
                current_state = STATE.ABOUT_VIEW;
                break;

            case R.id.drawer_item_bug_report: {
                final EditText txtFeedback = new EditText(this);
                txtFeedback.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                new AlertDialog.Builder(this).setTitle(Html.fromHtml("<b><font color=\"#B75D5D\">" + getString(R.string.report_bug_title) + "</font></b>")).setMessage(getString(R.string.report_bug_text))
                        .setView(txtFeedback).setPositiveButton(getString(R.string.dialog_send), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // Blank input sends nothing; the dialog just closes.
                        if( txtFeedback.getText() != null && !txtFeedback.getText().toString().isEmpty() ) {
                            String deviceId = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            final Feedback fb = new Feedback();
                            // The timestamp suffix gives each report a distinct ID;
                            // ReadFeedbackFromAWS splits on "-" and compares the first part with
                            // this device's ANDROID_ID.
                            fb.setDeviceID(deviceId + "-" + System.currentTimeMillis());
                            fb.setFeedback(txtFeedback.getText().toString());
                            // A single space counts as no response; ReadFeedbackFromAWS skips
                            // entries whose response is empty or " ".
                            fb.setResponse(" ");
                            fb.setResponseCode(Feedback.FEEDBACK_NO_RESPONSE);
                            fb.setAppVersion("2.21");

                            Calendar calander = Calendar.getInstance();
                            int day = calander.get(Calendar.DAY_OF_MONTH);
                            int month = calander.get(Calendar.MONTH) + 1; //January index is 0
                            int year = calander.get(Calendar.YEAR);
                            int hour = calander.get(Calendar.HOUR_OF_DAY);
                            int min = calander.get(Calendar.MINUTE);
                            int sec = calander.get(Calendar.SECOND);

                            // Fields are appended without zero padding, so minute 7 appears as
                            // "7", not "07".
                            final String date = new StringBuilder().append(day).append("/")
                                    .append(month).append("/").append(year).append(" ")
                                    .append(hour).append(":").append(min).append(":").append(sec).toString();
                            fb.setDate(date);

                            // Input that equals "Weaver" after trimming, ignoring case, shows an
                            // image dialog instead; nothing is sent and no thanks toast appears.
                            if( txtFeedback.getText().toString().trim().equalsIgnoreCase("Weaver") ) {
                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                                builderSingle.setTitle(Html.fromHtml("<b><font color=\"#B75D5D\">" + getString(R.string.report_bug_response_title) + "</font></b>"));
                                final ImageView kappaImage = new ImageView(context);
                                kappaImage.setImageResource(R.drawable.kappa);
                                builderSingle.setCancelable(false);
                                builderSingle.setNegativeButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setView(kappaImage);
                                builderSingle.show();
                            } else {
                                // Uses the activity's shared mapper; the thanks toast shows at
                                // once, without waiting for the save result.
                                new WriteFeedbackToAWS().execute(fb);
                                Toast.makeText(MainActivityNav.this, getString(R.string.report_bug_thanks), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }).show();
                break;
            }

            case R.id.drawer_item_hero_grid:
                fragment = typeViewFragment;
                current_state = STATE.GRID_VIEW;
                break;

            case R.id.drawer_item_items:
                fragment = itemViewFragment;
                current_state = STATE.ITEM_VIEW;
                break;

            case R.id.drawer_item_update_notes:
                updateView.showDialog();
                break;

             case R.id.drawer_item_settings:
                 fragment=settingsFragment;
                 current_state = STATE.SETTINGS_VIEW;
                 break;

            default:
                break;
        }

        // Replacing and adding to the back stack each time means repeated selections stack
        // transactions, though onBackPressed never pops them.
        if( fragment != null ) {
            // Insert the fragment by replacing any existing fragment
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_view, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

            // Highlight the selected item, update the title, and close the drawer
            menuItem.setChecked(true);
            setTitle(menuItem.getTitle());
        }

        mDrawer.closeDrawers();
    }

    @Override
    public void onPause() {
        // super must run first; the analytics session is then paused and queued events submitted
        // while the screen is hidden.
        super.onPause();

        if (Dota2Heroes.analytics != null) {
            //End the current analytics session and submit events
            Dota2Heroes.analytics.getSessionClient().pauseSession();
            Dota2Heroes.analytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void onResume() {
        // Refreshes owned products on each resume and recomputes the total from zero. For example,
        // owning donate2 and donate5 gives 7; unknown IDs add nothing. The star is made visible
        // when the total is above zero.
        super.onResume();

        if( Dota2Heroes.analytics != null )
            Dota2Heroes.analytics.getSessionClient().resumeSession();

        bp.loadOwnedPurchasesFromGoogle();
        List<String> donations=bp.listOwnedProducts();
        total_donated=0;
        for(String id : donations) {
            Log.d("d2h", "Purchased "+id);
            if(id.equals("donate1"))
                total_donated++;
            else if(id.equals("donate2"))
                total_donated+=2;
            else if(id.equals("donate5"))
                total_donated+=5;
        }
        if(total_donated>0)
            donatedStar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Maps known product IDs to fixed price strings for the analytics event; an unknown ID keeps
     * "$0". The purchase is consumed so the same donation can be bought again, which means it may
     * not be counted in later owned-product lists.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.donation_thanks_text))
                .setNegativeButton(getString(R.string.dialog_close), null).setTitle(getString(R.string.donation_thanks_title)).setCancelable(false).setIcon(R.drawable.heart).setCancelable(false).show();

        String itemPrice="$0";
        if(productId.equals("donate1"))
            itemPrice="$0.99";
        if(productId.equals("donate2"))
            itemPrice="$1.99";
        if(productId.equals("donate5"))
            itemPrice="$4.99";

        bp.consumePurchase(productId);

        if (Dota2Heroes.analytics != null) {
            // Records the purchase with quantity 1 and the order ID as transaction ID, only when
            // analytics initialized.
            GooglePlayMonetizationEventBuilder gp_builder = GooglePlayMonetizationEventBuilder.create(Dota2Heroes.analytics.getEventClient());

            AnalyticsEvent purchaseEvent = gp_builder.withProductId(productId).withFormattedItemPrice(itemPrice)
                    .withTransactionId(details.orderId).withQuantity(1.0).build();
            Dota2Heroes.analytics.getEventClient().recordEvent(purchaseEvent);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, getString(R.string.donation_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }
    /**
     * Billing gets the first chance at the result; only results it does not handle reach the
     * default implementation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches by view identity: the update button runs a manual version check, the star shows
     * the donation total, and the donate button starts a donate1 purchase.
     */
    @Override
    public void onClick(View view) {
        if( view.equals(updateBtn) ){
            dataManager.checkUpdateAvailable(versionCheckHandler);
        } else if( view.equals(donatedStar)){
            new AlertDialog.Builder(context).setTitle(Html.fromHtml("<b><font color=\"#B75D5D\">"+getString(R.string.donation_thanks_title)+"</font></b>")).setMessage(getString(R.string.donation_star_text_1)+total_donated+" "+getString(R.string.donation_star_text_2)).setPositiveButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                }
            }).setIcon(R.mipmap.ic_launcher).setCancelable(false).show();
        } else if( view.equals(donateBtn)) {
            bp.purchase(this, "donate1");
        }
    }

    /**
     * Scans the entire Feedback table. result starts as an empty list, so if the client or scan
     * throws before assignment, onPostExecute loops over nothing.
     */
    private class ReadFeedbackFromAWS extends AsyncTask<Void, Void, Void> {
        List<Feedback> result;

        protected Void doInBackground(Void... v) {
            try {
                result = new ArrayList<Feedback>();
                //Initialize the AWS service
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        MainActivityNav.this, // Application context.
                        "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                        Constants.AWS_CREDENTIALS_REGIONS // Region
                );

                AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
                DynamoDBMapper mapper = new DynamoDBMapper(ddbClient);

                DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
                result = mapper.scan(Feedback.class, scanExpression);
            }
            catch( Exception e ) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
            final String deviceID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The array is used only for its length, which bounds the loop over result.
            String[] feedback = new String[result.size()];
            for (int i = 0; i < feedback.length; i++) {
                Feedback f = result.get(i);

                // Shows a dialog only for this device's reports that have a submitted, non-blank
                // response. Each shown report is then marked SEEN and saved, so it is skipped on
                // later launches.
                if( deviceID.equalsIgnoreCase(f.getDeviceID().split("-")[0]) && f.getResponseCode() == Feedback.FEEDBACK_RESPONSE_SUBMITTED && !f.getResponse().isEmpty() && !f.getResponse().equals(" ")) {
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                    builderSingle.setTitle(Html.fromHtml("<b><font color=\"#B75D5D\">" + getString(R.string.report_bug_response_title) + "</font></b>"));
                    builderSingle.setMessage(f.getResponse());
                    builderSingle.setCancelable(false);
                    builderSingle.setNegativeButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builderSingle.show();

                    // Mark as seen
                    f.setResponseCode(Feedback.FEEDBACK_RESPONSE_SEEN);
                    new WriteFeedbackToAWS().execute(f);
                }
            }
            } catch(Exception e ) { }
        }
    }

    /**
     * Saves only the first Feedback passed in, through the activity's mapper field; errors are
     * printed and nothing is reported back.
     */
    private class WriteFeedbackToAWS extends AsyncTask<Feedback, Void, Void> {

        protected Void doInBackground(Feedback... v) {
            try {
                //Save the instance to the database
                mapper.save(v[0]);
            } catch (Exception e) { e.printStackTrace(); }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }

    /**
     * Scans the whole DevMessage table and logs the last seen message index; the scan runs with
     * its own client, like the feedback reader.
     */
    private class ReadMessagesFromAWS extends AsyncTask<Void, Void, Void> {
        List<DevMessage> result;

        protected Void doInBackground(Void... v) {
            try {
                result = new ArrayList<DevMessage>();
                //Initialize the AWS service
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        MainActivityNav.this, // Application context.
                        "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                        Constants.AWS_CREDENTIALS_REGIONS // Region
                );

                AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
                DynamoDBMapper mapper = new DynamoDBMapper(ddbClient);

                DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
                result = mapper.scan(DevMessage.class, scanExpression);

                Log.d("d2h", "dev message index is "+preferences.getInt(Constants.SETTINGS_SEEN_MESSAGES_INDEX, 0));
            }
            catch( Exception e ) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
                for (DevMessage m : result) {
                    // A message shows when its body is not blank, 36 <= getMessageVersionBelow(),
                    // it is live (1), and its numeric ID exceeds the stored index. The index is
                    // saved before the dialog, so scan order matters: with stored 3, IDs 4 then 5
                    // both show, but 5 then 4 shows only 5. A non-numeric ID throws and ends the
                    // loop through the outer catch.
                    if (!m.getMessageBody().trim().isEmpty() && 36 <= m.getMessageVersionBelow() && m.getMessageLive() == 1 && Integer.parseInt(m.getMessageID()) > preferences.getInt(Constants.SETTINGS_SEEN_MESSAGES_INDEX, 0)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(Constants.SETTINGS_SEEN_MESSAGES_INDEX, Integer.parseInt(m.getMessageID()));
                        editor.apply();

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainActivityNav.this.context);
                        builderSingle.setTitle(Html.fromHtml("<b><font color=\"#B75D5D\">" + getString(R.string.dev_message_title) + "</font></b>"));
                        builderSingle.setMessage(m.getMessageBody());
                        builderSingle.setCancelable(false);
                        builderSingle.setNegativeButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderSingle.show();
                    }
                }
            } catch( Exception e ) { }
        }
    }
}
