/* Stand-in for Firebase Realtime Database (not served): the tree is the JSON file named by the
   system property standin.firebase.database (empty when unset); listeners get it once. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
