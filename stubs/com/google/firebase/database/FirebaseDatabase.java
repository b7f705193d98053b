/* Stand-in for Firebase Realtime Database (not served): the tree is the JSON file named by the
   system property standin.firebase.database (empty when unset); listeners get it once. */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        // Works with no FirebaseApp initialized, whereas Firebase's getInstance throws in that
        // case.
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new java.util.ArrayList<>());
    }
}
