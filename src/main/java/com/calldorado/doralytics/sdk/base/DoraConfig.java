package com.calldorado.doralytics.sdk.base;

import android.content.Context;

import com.calldorado.doralytics.sdk.DoraSDK;

import java.util.HashMap;

/**
 * The SDK's config values by section and key. Nothing fills them yet (the config response is not
 * read), so each read gives its default.
 */
public enum DoraConfig {

    INSTANCE;

    public Context context;
    public DoraSDK.DoraConfigCallback configCallback;
    private final HashMap<String, HashMap<String, Integer>> values = new HashMap<>();

    /**
     * Drops the values held, so the next reads take the current config.
     */
    public void refresh(boolean force) {
        values.clear();
    }

    public static int getIntValue(String section, String key, int defaultValue) {
        HashMap<String, Integer> sectionValues = INSTANCE.values.get(section);
        Integer value = sectionValues == null ? null : sectionValues.get(key);
        return value == null ? defaultValue : value;
    }
}
