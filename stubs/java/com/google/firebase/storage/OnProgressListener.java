// Stand-in for Firebase Storage (firebase-storage): listener for the progress snapshots of a
// StorageTask, called on the main looper.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
