/* Stand-in for Firebase Realtime Database (not served): the tree is the JSON file named by the
   system property standin.firebase.database (empty when unset); listeners get it once, unless
   removed before it arrives. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {
    private final List<String> path;
    private final Set<ValueEventListener> listening = ConcurrentHashMap.newKeySet();

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        // Empty segments are dropped and keys go unchecked, while Firebase's child() throws for
        // keys that hold . # $ [ or ].
        for (String key : pathString.split("/")) if (!key.isEmpty()) child.add(key);
        return new DatabaseReference(child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listening.add(listener);
        try {
            // The file is read synchronously on the caller's thread and only the delivery is
            // posted; Firebase loads off the main thread and keeps calling onDataChange on every
            // later change.
            Object node = read();
            main.post(() -> { if (listening.contains(listener)) listener.onDataChange(new DataSnapshot(node)); });
        } catch (Exception e) {
            main.post(() -> { if (listening.contains(listener)) listener.onCancelled(new DatabaseError(e.toString())); });
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }

    private Object read() throws Exception {
        String file = System.getProperty("standin.firebase.database");
        Object node = file == null ? new JSONObject()
                : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return toValue(node);
    }

    /** JSON to the value types Firebase hands out: HashMap, ArrayList, String, Long, Double, Boolean. */
    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toValue(((JSONArray) json).get(i)));
            return list;
        }
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json == JSONObject.NULL ? null : json;
    }
}
