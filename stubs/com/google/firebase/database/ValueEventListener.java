/* Stand-in for Firebase Realtime Database (not served): the tree is the JSON file named by the
   system property standin.firebase.database (empty when unset); listeners get it once. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
