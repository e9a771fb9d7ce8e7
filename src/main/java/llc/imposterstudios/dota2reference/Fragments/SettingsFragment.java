/*
 * Shows the settings screen: four switches stored as booleans in a private SharedPreferences file,
 * a button that shows the device and Firebase IDs, and a button that deletes local content after
 * confirmation. onCreateView attaches every switch listener before loading the saved values into
 * the switches. Both buttons go to the fragment's onClick, which tells them apart by comparing the
 * clicked view. Confirming the delete records an analytics event, clears content through
 * DataManager, sets a static flag on MainActivityNav and restarts the host activity with its own
 * intent.
 */
package llc.imposterstudios.dota2reference.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import llc.imposterstudios.dota2reference.Data.Constants;
import llc.imposterstudios.dota2reference.Data.DataManager;
import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.MainActivityNav;
import llc.imposterstudios.dota2reference.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    SharedPreferences preferences;

    Button showDebug;
    Button deleteLocalContent;

    /**
     * Each switch mirrors one preferences key and writes it as soon as the switch changes.
     */
    Switch autoCheckForUpdates, notifyForUpdates, autoCheckForAppUpdates, betaDB;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        preferences = getContext().getSharedPreferences(Constants.SETTINGS_KEY, Context.MODE_PRIVATE);

        showDebug = (Button) view.findViewById(R.id.settings_debug_btn);
        showDebug.setOnClickListener(this);

        deleteLocalContent = (Button) view.findViewById(R.id.settings_delete_btn);
        deleteLocalContent.setOnClickListener(this);

        autoCheckForUpdates = (Switch) view.findViewById(R.id.settings_update_switch);
        // Saves the new state with commit, which writes synchronously before returning.
        autoCheckForUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(Constants.SETTINGS_AUTO_UPDATE_KEY, autoCheckForUpdates.isChecked());
                editor.commit();
            }
        });

        autoCheckForAppUpdates = (Switch) view.findViewById(R.id.settings_app_update_switch);
        autoCheckForAppUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(Constants.SETTINGS_AUTO_APP_UPDATE_KEY, autoCheckForAppUpdates.isChecked());
                editor.commit();
            }
        });

        notifyForUpdates = (Switch) view.findViewById(R.id.settings_notify_switch);
        notifyForUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(Constants.SETTINGS_ALLOW_NOTIFICATIONS_KEY, notifyForUpdates.isChecked());
                editor.commit();
                // Besides saving the choice, subscribes or unsubscribes this install from the
                // "updates" Firebase Messaging topic, so topic messages follow the switch.
                if (notifyForUpdates.isChecked()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("updates");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("updates");
                }
            }
        });

        betaDB = (Switch) view.findViewById(R.id.settings_beta_switch);
        betaDB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(Constants.SETTINGS_BETA_KEY, betaDB.isChecked());
                editor.commit();
            }
        });

        // These run after the listeners are attached. A saved value that differs from the switch's
        // inflated state therefore fires its listener, which writes the same value back and, for
        // notifications, repeats the topic subscribe or unsubscribe. Missing keys default to on,
        // except beta, which defaults to off.
        autoCheckForUpdates.setChecked(preferences.getBoolean(Constants.SETTINGS_AUTO_UPDATE_KEY, true));
        notifyForUpdates.setChecked(preferences.getBoolean(Constants.SETTINGS_ALLOW_NOTIFICATIONS_KEY, true));
        autoCheckForAppUpdates.setChecked(preferences.getBoolean(Constants.SETTINGS_AUTO_APP_UPDATE_KEY, true));
        betaDB.setChecked(preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false));

        return view;
    }

    @Override
    public void onClick(View view) {
        // Shows the Android ID and the Firebase token in a plain dialog. A token that getToken
        // returns as null prints as "null".
        if (view.equals(showDebug)) {
            TextView myView = new TextView(getContext());
            myView.setText("\tDevice ID: " + Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "\n\n\tFirebase ID: " + FirebaseInstanceId.getInstance().getToken());
            myView.setTextSize(12);
            AlertDialog d = new AlertDialog.Builder(getContext())
                    .setPositiveButton(android.R.string.ok, null)
                    .setView(myView)
                    .create();
            d.show();
        } else if (view.equals(deleteLocalContent)) {
            // One listener serves both dialog buttons. Only the positive button acts; cancel falls
            // to default and does nothing.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            AnalyticsEvent deleteContentEvent = Dota2Heroes.analytics.getEventClient().createEvent("SettingsView")
                                    .withAttribute("Action","Delete Content");
                            Dota2Heroes.analytics.getEventClient().recordEvent(deleteContentEvent);
                            DataManager dataManager = new DataManager(getContext());
                            dataManager.deleteLocalContent();
                            // Set before the restart so the static flag is already true when the
                            // relaunched activity starts.
                            MainActivityNav.deleteLocalContentCalled = true;
                            // The intent is taken before finish, so the same activity is started
                            // again with the intent it was launched with.
                            Intent intent = getActivity().getIntent();
                            getActivity().finish();
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // setCancelable(false) means the dialog closes only through OK or Cancel, not through
            // back or taps outside it.
            builder.setMessage(getString(R.string.delete_content_text)).setPositiveButton(getString(R.string.dialog_ok), dialogClickListener)
                    .setNegativeButton(getString(R.string.dialog_cancel), dialogClickListener).setCancelable(false).show();
        }
    }
}
