/* Stand-in for Firebase Storage (not served): an upload copies the file to
   <standin.storage.dir>/<path>, and its download URL is <standin.storage.baseUrl><path>. */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        // Works with no FirebaseApp initialized, whereas Firebase's getInstance throws in that
        // case.
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
