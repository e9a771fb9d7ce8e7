// Stand-in for Firebase Storage (firebase-storage): copies a file from the local storage folder to
// a destination file on a background thread, in chunks, publishing a snapshot after each chunk.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private static final int CHUNK_BYTES = 256 * 1024;

    private final File source;
    private final File destination;

    FileDownloadTask(File source, File destination) {
        this.source = source;
        this.destination = destination;
    }

    void start() {
        runInBackground(new Callable<TaskSnapshot>() {
            @Override
            public TaskSnapshot call() throws IOException {
                return copy();
            }
        });
    }

    private TaskSnapshot copy() throws IOException {
        long total = source.length();
        long transferred = 0;
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[CHUNK_BYTES];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                transferred += read;
                publishProgress(new TaskSnapshot(transferred, total));
            }
        }
        return new TaskSnapshot(transferred, total);
    }

    /**
     * State of a download: bytes copied so far out of the file's size.
     */
    public static class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
