/*
 * Prepares logged events for storage. isValidParams, trimParams and removeIllegalParams check and
 * edit the caller's param map in place, and report rejected params to a DoraCallback that may be
 * null. toEntities then turns each event into an EventEntity row, stamped with the current time,
 * the client key and the config version.
 */
package app.registration;

import app.data.EventEntity;
import app.event.DoraEvent;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.base.SdkState;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks on event params, and events made into rows for the DB.
 */
public final class EventUtils {
    // A stored event is deleted unsent once it is a week old.
    static final long EVENT_LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * False for no params; more than 30 are rejected and reported.
     */
    public static boolean isValidParams(HashMap<String, String> params, DoraSDK.DoraCallback callback) {
        if (params == null || params.isEmpty()) return false;
        // Exactly 30 params pass; 31 fail.
        if (params.size() > 30) {
            if (callback != null) callback.onMaxParamsSetExceeded();
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh map, so keys that trim to the same text merge into one, and the value
     * iterated later wins: " a" and "a" leave a single "a". A null key or value throws.
     */
    public static void trimParams(HashMap<String, String> params) {
        HashMap<String, String> trimmed = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            trimmed.put(entry.getKey().trim(), entry.getValue().trim());
        }
        params.clear();
        params.putAll(trimmed);
    }

    public static void removeIllegalParams(HashMap<String, String> params, DoraSDK.DoraCallback callback) {
        // removeIf reports whether anything was removed, so the callback fires at most once per
        // call.
        boolean removed = params.entrySet().removeIf(entry -> hasIllegalCharacters(entry.getKey(), entry.getValue()));
        if (removed && callback != null) callback.onIllegalCharactersInParams();
    }

    /**
     * A quote or backslash is escaped in the stored JSON, which the sender splits on its quotes.
     */
    public static boolean hasIllegalCharacters(String key, String value) {
        String text = key + value;
        return text.contains("\"") || text.contains("\\");
    }

    /**
     * All rows from one call share one time stamp and expire exactly a week later, so now = 1000
     * gives an expiry of 604801000.
     */
    public static ArrayList<EventEntity> toEntities(SdkState state, ArrayList<DoraEvent> events) {
        ArrayList<EventEntity> entities = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (DoraEvent event : events) {
            EventEntity entity = new EventEntity();
            entity.expiryDate = now + EVENT_LIFETIME_MS;
            entity.name = event.name;
            entity.type = String.valueOf(event.type);
            // With no value, the row keeps 0 micros and a null currency code.
            if (event.value != null) {
                entity.value = event.value.valueMicros;
                entity.currencyCode = event.value.currencyCode;
            }
            entity.count = 1;
            entity.timeStamp = now;
            entity.appKey = state.clientKey;
            // Gson writes a null map as the text "null".
            entity.params = new Gson().toJson(event.params);
            entity.configVersion = state.localConfigVersion;
            entities.add(entity);
        }
        return entities;
    }
}
