/*
 * Shows a dialog with the local reference data's last update details and fetches the date of the
 * latest game client patch from a web page. showDialog fills the local fields from the static
 * Dota2Heroes.localDBInfo, or from placeholders when it is null. It then starts
 * FetchDota2ClientUpdateList, which reads the page off the main thread and writes the date into
 * the dialog when it is done. The TextView fields are shared between the dialog and the task, so
 * showDialog must assign them before the task starts.
 */
package llc.imposterstudios.dota2reference.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import llc.imposterstudios.dota2reference.Data.Constants;
import llc.imposterstudios.dota2reference.Data.DotaJSONParser;
import llc.imposterstudios.dota2reference.Dota2Heroes;
import llc.imposterstudios.dota2reference.R;

import org.jsoup.Jsoup;

public class UpdateView
{
    Context context;
    TextView appLastUpdate;
    TextView appDescription;
    TextView steamLastUpdate;
    DotaJSONParser parser;

    public UpdateView(Context context)
    {
        this.context = context;
        parser = new DotaJSONParser(context);
    }

    public void showDialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.update_details_dialog);

        appLastUpdate = (TextView) dialog.findViewById(R.id.update_db_date);
        appDescription = (TextView) dialog.findViewById(R.id.update_db_description);
        steamLastUpdate = (TextView) dialog.findViewById(R.id.update_steam_date);
        // Any exception while filling the dialog, such as a missing view leaving a TextView null,
        // skips showing the dialog and shows a short toast instead.
        try {
            if(Dota2Heroes.localDBInfo == null) {
                appLastUpdate.setText(context.getString(R.string.changelog_last_update) + ": --");
                appDescription.setText(context.getString(R.string.changelog_description) + ": --");
                appDescription.setText(context.getString(R.string.changelog_version) + ": --");
                // The patch date is fetched in both branches, and its result arrives after the
                // dialog is already shown.
                new FetchDota2ClientUpdateList().execute();
            } else {
                appLastUpdate.setText(context.getString(R.string.changelog_last_update) + ": " + Dota2Heroes.localDBInfo.date);
                appDescription.setText(context.getString(R.string.changelog_description) + ": " + Dota2Heroes.localDBInfo.changes);
                new FetchDota2ClientUpdateList().execute();
            }
            dialog.show();
        }catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "No Update Details Available", Toast.LENGTH_SHORT).show();
        }
    }

    private class FetchDota2ClientUpdateList extends AsyncTask<Void, Void, Void>
    {
        String lastUpdate;

        @Override
        protected Void doInBackground(Void... params)
        {
            // Starting from the placeholder means a failure to connect, parse or find a cell still
            // leaves a value that can be displayed.
            lastUpdate = "--";
            try {
                org.jsoup.nodes.Document doc = Jsoup.connect(Constants.DOTA2_CLIENT_PATCH_LIST_URL).get();
                // The first centered table cell on the page is taken as the latest patch date; if
                // no such cell exists, get(0) throws and the placeholder remains.
                org.jsoup.select.Elements table = doc.select("td[align=center]");
                lastUpdate = table.get(0).text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread after doInBackground finishes, so the dialog's view can be
            // updated here.
            steamLastUpdate.setText(context.getString(R.string.changelog_last_update) + ": " + lastUpdate);
        }
    }
}
