// Stand-in for Firebase Storage (firebase-storage). Instead of a cloud bucket it serves files from
// a local folder: the Java system property "firebase.storage.root", default "target/storage"
// (relative to the working directory). The property is read at each request, not cached.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * The reference to the root of the storage folder.
     */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File rootFolder() {
        return new File(System.getProperty("firebase.storage.root", "target/storage"));
    }
}
