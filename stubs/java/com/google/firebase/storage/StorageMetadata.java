// Stand-in for Firebase Storage (firebase-storage): metadata of a file in the local storage
// folder; only its update time, taken from the file's last-modified time.
package com.google.firebase.storage;

public class StorageMetadata {

    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
