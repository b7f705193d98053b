/*
 * Keeps config in memory as maps from section to key to integer value, which refresh rebuilds from
 * the SDK preferences. update writes there first and then refreshes, so memory follows what was
 * stored. getIntValue gives the caller's default for a missing section or key. SdkState.prefs must
 * be set before refresh or update runs.
 */
package com.calldorado.doralytics.sdk.base;

import android.content.Context;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.google.gson.Gson;

import java.util.HashMap;

import responses.ConfigResponse;

/**
 * The SDK's config values by section and key, as the last answered config fetch gave them. The
 * config is kept in the SDK's preferences, so each init reads it back.
 */
public enum DoraConfig {

    INSTANCE;

    public Context context;
    public DoraSDK.DoraConfigCallback configCallback;
    /**
     * Marked volatile so that a map swapped in by refresh is seen by reading threads; the map is
     * only ever replaced whole, never edited.
     */
    private volatile HashMap<String, HashMap<String, Integer>> values = new HashMap<>();

    /**
     * Reads the stored config back, so the next reads take its values (none stored: the defaults).
     */
    public void refresh(boolean force) {
        String stored = SdkState.INSTANCE.prefs.getString("config", null);
        ConfigResponse config = stored == null ? null : new Gson().fromJson(stored, ConfigResponse.class);
        // A stored config without values gives an empty map, so every lookup falls back to its
        // default.
        values = config == null || config.values == null ? new HashMap<>() : config.values;
    }

    /**
     * Keeps an answered config: stores it with its version (also SdkState's localConfigVersion,
     * which the next fetch sends) and takes its values.
     */
    public synchronized void update(ConfigResponse config) {
        SdkState state = SdkState.INSTANCE;
        state.localConfigVersion = config.version;
        state.prefs.edit().putString("config", new Gson().toJson(config))
                .putString("localConfigVersion", config.version).apply();
        refresh(false);
    }

    public static int getIntValue(String section, String key, int defaultValue) {
        HashMap<String, Integer> sectionValues = INSTANCE.values.get(section);
        Integer value = sectionValues == null ? null : sectionValues.get(key);
        // With values {"ads": {"limit": 5}}, asking for ads and limit gives 5, and any other key
        // gives the default.
        return value == null ? defaultValue : value;
    }
}
