/* Stand-in for Firebase Realtime Database (not served): the tree is the JSON file named by the
   system property standin.firebase.database (empty when unset); listeners get it once. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
