/*
 * Keeps the app's local Dota 2 data in step with an archive in Firebase Storage, using the "beta/"
 * or the "prod/" copy depending on the beta flag in shared preferences. checkUpdateAvailable
 * compares the archive's server update time with the stored one and posts a yes/no answer to a
 * Handler. downloadUpdate fetches the archive to a temp file and reports progress to one Handler.
 * It then wipes the local content, unzips the archive into the app's files directory and posts the
 * outcome to a second Handler. downloadImage fetches a header image on its own, and the readFile
 * overloads and fileExists give callers plain file access. Every result travels as a Bundle inside
 * a Message, so callers read fixed keys such as "data", "success" and "code".
 */
package llc.imposterstudios.dota2reference.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import llc.imposterstudios.dota2reference.Dota2Heroes;

public class DataManager {

    /**
     * Supplies the files directory that every local path is built on, and the shared preferences.
     */
    Context context;

    /**
     * Values of the "code" int in messages posted to the progress Handler of downloadUpdate; the
     * receiver decides what each one does to its dialog.
     */
    public static final int UPDATE_DIALOG_SHOW = 0;
    public static final int UPDATE_DIALOG_DISMISS = 1;
    public static final int UPDATE_DIALOG_SET_MAX = 2;
    public static final int UPDATE_DIALOG_INC_PROGRESS = 3;
    public static final int UPDATE_DIALOG_SET_PROGRESS = 4;
    public static final int UPDATE_DIALOG_SET_INFO = 5;

    /**
     * Root of the default Firebase Storage bucket; every remote path below is a child of it.
     */
    private StorageReference mStorageRef;

    SharedPreferences preferences;

    public DataManager(Context context){
        this.context = context;
        // The "beta" and "update_time_ms" keys read below live in this file.
        preferences = context.getSharedPreferences(Constants.SETTINGS_KEY,Context.MODE_PRIVATE);

        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Posts one message to callback. Its boolean "data" is true, with a long "updateTime" added,
     * when the server copy is newer than the stored time; otherwise it is false. This method only
     * reads the stored time and never writes it.
     */
    public void checkUpdateAvailable(final Handler callback){
        try {

            StorageReference pathReference = mStorageRef.child("prod/Dota2.zip");
            if(preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false)){
                pathReference = mStorageRef.child("beta/Dota2.zip");
            }

            pathReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    // The stored time defaults to 0, so with nothing stored any positive server
                    // time counts as an update. Equal times mean no update: stored 1000 and server
                    // 1000 gives false.
                    if(preferences.getLong(Constants.PREF_UPDATE_TIME_MS,0) < storageMetadata.getUpdatedTimeMillis()){
                        Message msg = callback.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("data",true);
                        bundle.putLong("updateTime",storageMetadata.getUpdatedTimeMillis());
                        msg.setData(bundle);
                        callback.sendMessage(msg);
                    }else{
                        Message msg = callback.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("data",false);
                        msg.setData(bundle);
                        callback.sendMessage(msg);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // A failed request is reported as "no update", as a failed setup is below.
                    Message msg = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("data",false);
                    msg.setData(bundle);
                    callback.sendMessage(msg);
                }
            });

        }catch (Exception e){
            Message msg = callback.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("data",false);
            msg.setData(bundle);
            callback.sendMessage(msg);
            e.printStackTrace();
        }

    }

    /**
     * Saves the header image to files/Dota2/special/header_image.png and posts a boolean "success"
     * with an empty "data" string. deleteLocalContent empties that folder, so an update extraction
     * removes the image unless the archive contains one at that path.
     */
    public void downloadImage(final Handler callback){
        try {
            StorageReference pathReference = mStorageRef.child("prod/header_image.png");
            if(preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false)){
                pathReference = mStorageRef.child("beta/header_image.png");
            }

            Log.d("d2h", "Downloading Image...");

            File directory = new File(context.getFilesDir() + "/Dota2/special");
            // Ensures the target file's parent folders exist before the download writes to it.
            if(!directory.exists())directory.mkdirs();
            File localFile = new File(context.getFilesDir() + "/Dota2/special/header_image.png");

            pathReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    //Done
                    Message msg = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success",true);
                    bundle.putString("data","");
                    msg.setData(bundle);
                    callback.sendMessage(msg);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    //Error
                    Message msg = callback.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success",false);
                    bundle.putString("data","");
                    msg.setData(bundle);
                    callback.sendMessage(msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Message order: progress gets SHOW before the request starts, then SET_MAX and SET_PROGRESS
     * on each progress event, then DISMISS. Only after DISMISS does callback get its boolean
     * "success", which is true only when extraction finished without an exception.
     */
    public void downloadUpdate(final Handler progress, final Handler callback){
        try {
            StorageReference pathReference = mStorageRef.child("prod/Dota2.zip");
            if(preferences.getBoolean(Constants.SETTINGS_BETA_KEY, false)){
                pathReference = mStorageRef.child("beta/Dota2.zip");
            }

            Log.d("d2h", "Downloading Database...");

            final File localFile;
            // The archive goes to a new file in the default temp directory, and extractZipfile
            // deletes it once unzipping completes.
            localFile = File.createTempFile("Dota2", "zip");

            Message msg = progress.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("code", UPDATE_DIALOG_SHOW);
            msg.setData(bundle);
            progress.sendMessage(msg);


            pathReference.getFile(localFile).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    //Update dialog
                    Message msg = progress.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", UPDATE_DIALOG_SET_MAX);
                    // Sizes are whole mebibytes from integer division: 5,500,000 bytes gives 5,
                    // and an archive under 1 MiB gives a max of 0 throughout.
                    bundle.putInt("max", (int) (taskSnapshot.getTotalByteCount() / 1024 / 1024));
                    msg.setData(bundle);
                    progress.sendMessage(msg);

                    msg = progress.obtainMessage();
                    bundle = new Bundle();
                    bundle.putInt("code", UPDATE_DIALOG_SET_PROGRESS);
                    bundle.putInt("progress", (int) (taskSnapshot.getBytesTransferred() / 1024 / 1024));
                    msg.setData(bundle);
                    progress.sendMessage(msg);
                }
            }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    //Done
                    boolean extracted = extractZipfile(localFile);

                    Message msg = progress.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", UPDATE_DIALOG_DISMISS);
                    msg.setData(bundle);
                    progress.sendMessage(msg);

                    msg = callback.obtainMessage();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("success",extracted);
                    msg.setData(bundle1);
                    callback.sendMessage(msg);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    //Error
                    Message msg = progress.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", UPDATE_DIALOG_DISMISS);
                    msg.setData(bundle);
                    progress.sendMessage(msg);

                    msg = callback.obtainMessage();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("success",false);
                    msg.setData(bundle1);
                    callback.sendMessage(msg);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Checks the path exactly as given; a relative path resolves against the process working
     * directory, not the files directory.
     */
    public boolean fileExists(String filename){
        File file = new File(filename);
        return file.exists();
    }

    /**
     * Returns the file's lines joined with no separators, so "a\nb" becomes "ab", decoded in the
     * platform default charset; an empty file gives "". A missing file throws
     * FileNotFoundException before the try block, and closing the BufferedReader also closes the
     * streams it wraps.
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
     * Same reading rules as the String overload, starting from an existing File.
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
     * All existing local content is deleted before extraction starts. If the archive cannot be
     * read, the app is left with no data and false is returned.
     */
    private boolean extractZipfile(File file){
        try{

            deleteLocalContent();

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[2048];
            // The trailing separator makes the prefix check below exact. With root "/data/files/",
            // a sibling path "/data/files2/x" does not match, and an entry named "../x" resolves
            // above the root and is skipped.
            String rootPath = context.getFilesDir().getCanonicalPath() + File.separator;


            while((ze = zis.getNextEntry())!=null) {

                // Entry names are taken relative to the files directory: "Dota2/Heroes/a" lands at
                // files/Dota2/Heroes/a.
                File unzipFile = new File(context.getFilesDir()+"/" + ze.getName());
                FileOutputStream fout;

                // Skip entries that would land outside the files directory
                if (!unzipFile.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }

                // A file entry creates its parent directories, as the archive may list them
                // after the file or not at all.
                if (ze.isDirectory()) {
                    if(!unzipFile.exists()) {
                        unzipFile.mkdirs();
                    }
                } else {
                    unzipFile.getParentFile().mkdirs();
                    fout = new FileOutputStream(unzipFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fout, buffer.length);
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each pass of this loop copies exactly one entry; the 2048-byte buffer is
                    // reused for all entries.
                    while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
                        dest.write(buffer, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }
            zis.close();

            //Delete Compressed File
            file.delete();
            // Besides the temp archive, any Dota2.zip lying in the files directory is removed too;
            // the results of both deletes are ignored.
            file = new File(context.getFilesDir()+"/Dota2.zip");
            file.delete();
        }catch(Exception e){
            // Entries written before the error stay on disk, alongside the content already
            // cleared.
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private static char[] hexDigits = "0123456789abcdef".toCharArray();
    private String md5(InputStream in) throws IOException {
        String out = "";
        try {
            byte[] buffer = new byte[4096];
            int read = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while((read=in.read(buffer))!=-1){
                digest.update(buffer,0,read);
            }
            byte[] storage = digest.digest();
            StringBuilder sb = new StringBuilder(32);
            for(byte b:storage){
                sb.append(hexDigits[(b>>4)&0x0F]);
                sb.append(hexDigits[b&0x0F]);
            }
            out = sb.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Clears the in-memory hero and item collections. It then deletes the entries one level inside
     * each listed Dota2 subfolder, and finally the entries of Dota2 itself. The subfolders go
     * first because File.delete fails on a non-empty directory; once they are emptied, the root
     * pass can remove them. Nested folders are not walked, so a subfolder that holds a directory
     * survives.
     */
    public void deleteLocalContent(){
        Dota2Heroes.heroes.clear();
        Dota2Heroes.items.clear();

        File dir_root = new File(context.getFilesDir() + "/Dota2");
        File dir_hero_root = new File(context.getFilesDir() + "/Dota2/Heroes");
        File dir_item_root = new File(context.getFilesDir() + "/Dota2/Items");
        File dir_special_root = new File(context.getFilesDir() + "/Dota2/special");
        File dir_hero_images = new File(context.getFilesDir() + "/Dota2/hero_images");
        File dir_item_images = new File(context.getFilesDir() + "/Dota2/item_images");
        File dir_hero_sounds = new File(context.getFilesDir() + "/Dota2/hero_sounds");
        File dir_hero_builds = new File(context.getFilesDir() + "/Dota2/hero_builds");
        File dir_item_sounds = new File(context.getFilesDir() + "/Dota2/item_sounds");
        // listFiles returns null for a missing directory. The for loop over it then throws
        // NullPointerException, which the surrounding catch swallows, so absent folders are simply
        // skipped.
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
                try {
                    f.delete();
                } catch (Exception e) {
                    //continue
                }
            }
        }catch (Exception e){
            //Continue
        }

        try {
            for(File f: item_files) {
                try {
                    f.delete();
                }catch (Exception e){
                    //Continue
                }
            }
        }catch (Exception e){
            //Continue
        }

        try {
            for(File f: special_files){
                try {
                    f.delete();
                }catch (Exception e){
                    //Continue
                }
            }
        }catch (Exception e){
            //continue
        }

        try {
            for(File f: hero_images){
                try {
                    f.delete();
                }catch (Exception e){
                    //continue
                }
            }
        }catch (Exception e){

        }

        try {
            for(File f: item_images){
                try {
                    f.delete();
                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }

        try {
            for(File f: item_sounds){
                try {
                    f.delete();
                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }

        try {
            for(File f: hero_sounds){
                try {
                    f.delete();
                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }

        try {
            for(File f: hero_builds){
                try {
                    f.delete();
                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }

        // Runs last so that the subfolders emptied above can be deleted here.
        try {
            for (File f : root_files) {
                try {
                    f.delete();
                } catch (Exception e) {
                    //continue
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
