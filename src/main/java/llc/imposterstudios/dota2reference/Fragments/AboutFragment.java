/*
 * Builds the about screen: it inflates the layout, shows a version label and counts of heroes and
 * items taken from the static lists on Dota2Heroes, and records an analytics event each time the
 * view is created.
 */
package llc.imposterstudios.dota2reference.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;

import llc.imposterstudios.dota2reference.Data.Constants;
import llc.imposterstudios.dota2reference.Data.PersistenceManager;
import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.Objects.DBInfo;
import llc.imposterstudios.dota2reference.R;

public class AboutFragment extends Fragment {
    DBInfo localDBInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        try {
            // Reads the stored DB info object. Any exception is swallowed, so the field keeps its
            // previous value (null on first creation) and the rest of the screen is still built.
            localDBInfo = (DBInfo) PersistenceManager.readObject(getContext(), Constants.SETTINGS_DB_INFO_OBJECT);
        } catch (Exception e) {

        }
        TextView aboutVersion = (TextView) view.findViewById(R.id.about_version);
        TextView aboutStats = (TextView) view.findViewById(R.id.about_stats);
        aboutVersion.setText(getString(R.string.app_version) + " 2.21");
        aboutStats.setText(Dota2Heroes.heroes.size() + " " + getString(R.string.heroes_text) + ", " + Dota2Heroes.items.size() + " " + getString(R.string.items_text));
        // One OpenAboutView event is created and recorded per onCreateView call, so each
        // recreation of the view counts again.
        AnalyticsEvent aboutViewEvent = Dota2Heroes.analytics.getEventClient().createEvent("OpenAboutView");
        Dota2Heroes.analytics.getEventClient().recordEvent(aboutViewEvent);
        return view;
    }
}
