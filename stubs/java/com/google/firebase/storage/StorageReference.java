// Stand-in for Firebase Storage (firebase-storage): a path under the local storage folder (see
// FirebaseStorage). child("prod/Dota2.zip") on the root names <root>/prod/Dota2.zip.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public class StorageReference {

    /** Path below the root, segments joined with "/"; empty for the root itself. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * The reference for pathString below this one.
     */
    public StorageReference child(String pathString) {
        return new StorageReference(path.length() == 0 ? pathString : path + "/" + pathString);
    }

    /**
     * Succeeds with the file's last-modified time, fails with FileNotFoundException when there is
     * no file at this path.
     */
    public StorageTask<StorageMetadata> getMetadata() {
        final File source = localFile();
        StorageTask<StorageMetadata> task = new StorageTask<StorageMetadata>();
        task.runInBackground(new Callable<StorageMetadata>() {
            @Override
            public StorageMetadata call() throws FileNotFoundException {
                if (!source.isFile()) {
                    throw new FileNotFoundException("No file in storage at " + source.getPath());
                }
                return new StorageMetadata(source.lastModified());
            }
        });
        return task;
    }

    /**
     * Copies the file at this path to destinationFile, reporting progress on the way.
     */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(localFile(), destinationFile);
        task.start();
        return task;
    }

    private File localFile() {
        File root = FirebaseStorage.rootFolder();
        return path.length() == 0 ? root : new File(root, path);
    }
}
