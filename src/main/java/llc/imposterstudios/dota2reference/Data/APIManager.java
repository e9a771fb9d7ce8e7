/*
 * Fetches reference content from a backend service and keeps a local copy of it in the app's
 * private files directory. Each of the three AsyncTask calls builds its URL from an endpoint name
 * and a key parameter, appending "&beta=1" when the beta preference is set. Each one posts its
 * outcome to a caller-supplied Handler as a Bundle holding a "success" flag. The text call also
 * returns the body as "data", and the image call saves the header image under the special
 * directory. The download call streams an archive to disk, reports progress in megabytes to a
 * second Handler, then wipes old content and unpacks the archive.
 */
package llc.imposterstudios.dota2reference.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import llc.imposterstudios.dota2reference.Dota2Heroes;

public class APIManager {

    /**
     * Supplies getFilesDir(), the base of every local path built here, and the preferences opened
     * in the constructor.
     */
    Context context;
    /**
     * Read on background threads, only for the beta flag that switches each request to beta data.
     */
    SharedPreferences preferences;

    /**
     * Sent under the "code" key to the progress Handler; APIDownloadCall sends SET_MAX, SHOW,
     * SET_PROGRESS and DISMISS, with "max" and "progress" as companion keys.
     */
    public static final int UPDATE_DIALOG_SHOW = 0;
    public static final int UPDATE_DIALOG_DISMISS = 1;
    public static final int UPDATE_DIALOG_SET_MAX = 2;
    public static final int UPDATE_DIALOG_INC_PROGRESS = 3;
    public static final int UPDATE_DIALOG_SET_PROGRESS = 4;
    public static final int UPDATE_DIALOG_SET_INFO = 5;

    public APIManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(Constants.SETTINGS_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Only "version" and "header_image" start a task; any other endpoint falls to default and
     * mHandler never receives a message. AsyncTask.execute must be called from the main thread.
     */
    public void performAPICall(String endpoint, Handler mHandler) {
        switch (endpoint) {
            case "version":
                APICall call = new APICall(endpoint, mHandler);
                call.execute();
                break;
            case "header_image":
                APIImageCall iCall = new APIImageCall(endpoint, mHandler);
                iCall.execute();
                break;
            default: break;
        }
    }

    /**
     * The endpoint is not checked; progress receives dialog codes while callback receives only the
     * "success" flag once everything has finished.
     */
    public void performAPIDownloadCall(String endpoint, Handler progress, Handler callback) {
        APIDownloadCall dCall = new APIDownloadCall(endpoint, progress, callback);
        dCall.execute();
    }

    /**
     * Returns the lowercase hex MD5 of the file, null when the file cannot be opened (the
     * exception is swallowed) and "" when hashing itself fails inside md5.
     */
    public String getFileHash(String filepath) {
        String md = null;
        try {
            FileInputStream in = new FileInputStream(new File(filepath));
            md = md5(in);
            in.close();
        } catch (Exception e) {
            //do nothing
        }
        return md;
    }

    /**
     * Text request: doInBackground fetches the body on a worker thread, and onPostExecute delivers
     * it on the UI thread.
     */
    private class APICall extends AsyncTask<Void , Void, Void> {

        /**
         * Starts true, so only a thrown exception marks the call failed; an empty body still
         * counts as success.
         */
        boolean success = true;
        Handler callback;
        String endpoint;
        String response;

        public APICall(String name, Handler handle) {
            endpoint = name;
            callback = handle;
        }

        protected Void doInBackground(Void... p) {
            try {
                StringBuilder sb = new StringBuilder("https://api.app-backend.example/" + endpoint + "?key=YOUR_API_KEY");
                if (preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false)) {
                    sb.append("&beta=1");
                }
                Log.d("d2h", "Performing API Call (" + endpoint + ")");
                // Any connection, HTTP or read error in getData turns success false.
                response = getData(sb.toString());
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * "data" stays null when the request failed, so receivers should test "success" before
         * reading it.
         */
        protected void onPostExecute(Void result) {
            Message msg = callback.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("success", success);
            b.putString("data", response);
            msg.setData(b);
            callback.sendMessage(msg);
        }
    }

    /**
     * Downloads the header image and stores it on disk; receivers load the picture from the file,
     * not from the message.
     */
    private class APIImageCall extends AsyncTask<Void , Void, Void> {

        boolean success = true;
        Handler callback;
        String endpoint;
        String response;

        public APIImageCall(String name, Handler handle) {
            endpoint = name;
            callback = handle;
        }

        protected Void doInBackground(Void... p) {
            try {
                StringBuilder sb = new StringBuilder("https://api.app-backend.example/" + endpoint + "?key=YOUR_API_KEY");
                if (preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false)) {
                    sb.append("&beta=1");
                }
                Log.d("d2h", "Performing API ICall (" + endpoint + ")");
                URL url = new URL(sb.toString());
                // The whole body is buffered in memory in 1 KB reads before anything is written,
                // so a failed read leaves any earlier header image untouched.
                InputStream in = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n = 0;
                while (-1!=(n=in.read(buf)))
                {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                byte[] response = out.toByteArray();
                // The directory must exist before FileOutputStream opens the file, or the open
                // throws and the call reports failure.
                File directory = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.SPECIAL_DIR);
                if (!directory.exists())
                    directory.mkdirs();

                // Overwrites any previous header image at the same path.
                FileOutputStream fos = new FileOutputStream(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.SPECIAL_DIR + "/" + Constants.HEADER_IMAGE_FILE);
                fos.write(response);
                fos.close();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            Message msg = callback.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("success", success);
            b.putString("data", response);
            msg.setData(b);
            callback.sendMessage(msg);
        }
    }

    /**
     * Archive download: streams the zip to disk, reports progress to one Handler, unpacks, then
     * reports the result to another.
     */
    private class APIDownloadCall extends AsyncTask<Void , Void, Void> {

        Handler callback;
        Handler progress;
        String endpoint;

        /**
         * 1 means downloaded and unpacked, -1 means failure; the -1 default makes any early exit
         * report failure.
         */
        int retval = -1;

        public APIDownloadCall(String name, Handler progress_bar, Handler handle) {
            endpoint = name;
            progress = progress_bar;
            callback = handle;
        }

        protected Void doInBackground(Void... p) {
            try {
                StringBuilder sb = new StringBuilder("https://api.app-backend.example/" + endpoint + "?key=YOUR_API_KEY");
                if (preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false)) {
                    sb.append("&beta=1");
                }
                Log.d("d2h", "Performing API DCall (" + endpoint + ")");
                URL url = new URL(sb.toString());
                URLConnection connection = url.openConnection();
                // This 5 s connect timeout applies only to the connection used to read the length;
                // url.openStream below opens a second connection with default timeouts.
                connection.setConnectTimeout(5000);
                connection.connect();

                // getContentLength returns -1 when the server sends no length.
                float fileSize = connection.getContentLength();
                Message msg = progress.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("code", UPDATE_DIALOG_SET_MAX);
                // Maximum in whole megabytes, e.g. 5,242,880 bytes gives 5; a body under 1 MB, or
                // an unknown length (-1 / 1024 / 1024 ≈ -0.00000095, truncated), gives 0.
                b.putInt("max", (int)((fileSize / 1024) / 1024));
                msg.setData(b);
                progress.sendMessage(msg);
                msg = progress.obtainMessage();
                b = new Bundle();
                // Posted after SET_MAX on the same Handler, so the receiver sees the maximum
                // before it shows the dialog.
                b.putInt("code", UPDATE_DIALOG_SHOW);
                msg.setData(b);
                progress.sendMessage(msg);
                InputStream is = url.openStream();
                // The archive sits directly in the files directory, where extractZipfile expects
                // it.
                FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir() + "/" + Constants.ZIP_FILE));
                byte data[] = new byte[2048];
                int count;
                long total = 0;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    fos.write(data, 0, count);
                    msg = progress.obtainMessage();
                    b = new Bundle();
                    b.putInt("code", UPDATE_DIALOG_SET_PROGRESS);
                    // One message per chunk read; long division truncates twice, e.g. total
                    // 3,000,000 gives 2929, then 2.
                    b.putInt("progress", (int) ((total / 1024) / 1024));
                    msg.setData(b);
                    progress.sendMessage(msg);
                }
                is.close();
                fos.close();
                // Unpacking runs here, off the UI thread, and its failure fails the call.
                retval = extractZipfile() ? 1 : -1;
            } catch (Exception e) {
                e.printStackTrace();
                retval = -1;
            }
            return null;
        }

        /**
         * DISMISS is sent whatever the outcome, so the dialog closes on failure too.
         */
        protected void onPostExecute(Void result) {
            Message msg = progress.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("code", UPDATE_DIALOG_DISMISS);
            msg.setData(b);
            progress.sendMessage(msg);
            msg = callback.obtainMessage();
            b = new Bundle();
            // Only the sign matters: 1 maps to true and the -1 default to false.
            if (retval < 0) {
                b.putBoolean("success", false);
            } else {
                b.putBoolean("success", true);
            }
            msg.setData(b);
            callback.sendMessage(msg);
        }
    }

    /**
     * Old content is wiped before unpacking. If unpacking fails, the existing data is gone, the
     * archive is left in place and false is returned. Entry names resolve against the files
     * directory, not SERVER_PROJECT_NAME.
     */
    private boolean extractZipfile() {
        try {
            deleteLocalContent();
            ZipEntry entry;
            // Opens the same path that APIDownloadCall wrote.
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(context.getFilesDir() + "/" + Constants.ZIP_FILE)));
            // The trailing separator stops a sibling such as ".../files2" from passing a prefix
            // test against ".../files".
            String rootPath = context.getFilesDir().getCanonicalPath() + File.separator;
            while((entry = zis.getNextEntry()) != null) {
                File file = new File(context.getFilesDir() + "/" + entry.getName());
                // Skip entries that would be written outside the files directory
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if(entry.isDirectory()) {
                    if (!file.exists())
                        file.mkdirs();
                } else {
                    int count;
                    byte data[] = new byte[2048];
                    // Parents are created per file because an archive may hold file entries
                    // without matching directory entries.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,2048);
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((count = zis.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }
            zis.close();
            // Reached only after every entry is written; any exception skips it and the archive
            // stays on disk.
            File file = new File(context.getFilesDir() + "/" + Constants.ZIP_FILE);
            file.delete();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /* Additional helper functions */
    private static char[] hexDigits = "0123456789abcdef".toCharArray();
    /**
     * Streams the input through the digest in 4 KB blocks, then renders the 16-byte result as 32
     * hex characters. Any exception is printed and "" is returned. The caller closes the stream.
     */
    private String md5(InputStream is) throws IOException {
        String md5 = "";
        try {
            byte[] bytes = new byte[4096];
            int read = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((read = is.read(bytes)) != -1) {
                digest.update(bytes, 0, read);
            }
            byte[] messageDigest = digest.digest();
            StringBuilder sb = new StringBuilder(32);
            for (byte b : messageDigest) {
                // Masking undoes sign extension, e.g. byte 0xA7 (-89): (b >> 4) & 0x0f is 10,
                // giving 'a', and b & 0x0f is 7, giving "a7".
                sb.append(hexDigits[(b >> 4) & 0x0f]);
                sb.append(hexDigits[b & 0x0f]);
            }
            md5 = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * The connect timeout is 10 s. readLine drops line breaks, so lines are joined with no
     * separator. Read errors are printed and thrown on.
     */
    private String getData(String remote_path) throws IOException {
        StringBuilder response = new StringBuilder();
        URL url = new URL(remote_path);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(10000);
        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String buf;
            while ((buf = r.readLine()) != null) {
                response.append(buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            urlConnection.disconnect();
        }
        return response.toString();
    }

    /**
     * The name is used as given, so callers must pass a full path, not one relative to the files
     * directory.
     */
    public boolean fileExists(String filename) {
        File file = new File(filename);
        return file.exists();
    }

    /**
     * Line breaks are dropped, as in getData; closing the BufferedReader also closes the
     * underlying FileInputStream.
     */
    public String readFile(String filepath) throws FileNotFoundException, IOException {
        File file = new File(filepath);
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            bufferedReader.close();
        }
        return sb.toString();
    }

    /**
     * Same as the path overload, but takes a File directly.
     */
    public String readFile(File file) throws FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(file);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            bufferedReader.close();
        }
        return sb.toString();
    }

    /**
     * Clears the in-memory hero and item collections, then deletes the entries one level inside
     * each content directory and finally the project root. Files nested deeper are not recursed
     * into. Every failure is swallowed, so a partial wipe is not reported to extractZipfile.
     */
    public void deleteLocalContent() {
        Dota2Heroes.heroes.clear();
        Dota2Heroes.items.clear();
        File dir_root = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME);
        File dir_hero_root = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.HERO_DIR);
        File dir_item_root = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.ITEM_DIR);
        File dir_special_root = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.SPECIAL_DIR);
        File dir_hero_images = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.HERO_IMAGES_DIR);
        File dir_item_images = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.ITEM_IMAGES_DIR);
        File dir_hero_sounds = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.HERO_AUDIO_DIR);
        File dir_hero_builds = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.HERO_BUILDS_DIR);
        File dir_item_sounds = new File(context.getFilesDir() + "/" + Constants.SERVER_PROJECT_NAME + "/" + Constants.ITEM_AUDIO_DIR);

        // listFiles returns null for a missing directory; the for-each on null throws, the
        // surrounding try catches it, and that directory is simply skipped.
        File[] root_files = dir_root.listFiles();
        File[] hero_files = dir_hero_root.listFiles();
        File[] item_files = dir_item_root.listFiles();
        File[] special_files = dir_special_root.listFiles();
        File[] hero_images = dir_hero_images.listFiles();
        File[] item_images = dir_item_images.listFiles();
        File[] hero_sounds = dir_hero_sounds.listFiles();
        File[] hero_builds = dir_hero_builds.listFiles();
        File[] item_sounds = dir_item_sounds.listFiles();

        try {
            for (File f : hero_files) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : item_files) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : special_files) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : hero_images) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : item_images) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : item_sounds) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : hero_sounds) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            for (File f : hero_builds) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) { /* Do nothing */ }

        try {
            // Runs last because File.delete removes a directory only when it is empty, so
            // subdirectories emptied above can now be removed along with root-level files.
            for (File f : root_files) {
                try { f.delete(); } catch (Exception e) { /* Do nothing */ }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
