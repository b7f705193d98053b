/*
 * A single process-wide record of SDK state, whose fields callers read and write directly. The
 * switch methods tie each ClientField to its pending flags: the setters change the field in memory
 * and then write the matching preference, and loadValue reads collected values back from those
 * same preferences. prefs must be assigned before any of these touches a stored field, or they
 * throw a NullPointerException.
 */
package com.calldorado.doralytics.sdk.base;

import android.content.SharedPreferences;

import app.client.DeviceInfo;
import app.registration.ClientSync.ClientField;

import java.util.HashMap;

/**
 * All SDK state. Fields read at init are kept in the "doraSdk" preferences under their own names.
 */
public enum SdkState {

    INSTANCE;

    public boolean isInitStarted;
    public boolean isInitialized;
    public String apiKey;
    public String apiSecret;
    public SharedPreferences prefs;
    public String clientKey;
    public boolean isHandshake;
    public boolean shouldRequestReferrer;
    public boolean shouldPatchReferrer;
    public boolean shouldRequestAdvertiserId;
    public boolean shouldPatchAdvertiserId;
    // Kept in memory only: nothing stores the platform field.
    public boolean shouldPatchPlatform;
    public int lastSavedDayNr;
    public int numberOfEventsToday;
    /**
     * DoraConfig.update also writes this from each answered config, and toEntities copies it into
     * every event row.
     */
    public String localConfigVersion;
    public long configRequestTime;
    public String campaignName;
    public DeviceInfo deviceInfo;
    public HashMap<String, String> setupConfig;
    public HashMap<String, String> customParams;
    public boolean isSending;
    public boolean configRequestInProgress;
    public boolean newClientRequested;

    /**
     * These getters return the live objects, not copies, so changes a caller makes alter the state
     * itself.
     */
    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    public DeviceInfo getClientInfo() {
        return deviceInfo;
    }

    public HashMap<String, String> getAppInfo() {
        return setupConfig;
    }

    /**
     * Any field other than REFERRER and ADVERTISER_ID, PLATFORM included, answers with
     * shouldPatchPlatform.
     */
    public boolean shouldPatch(ClientField field) {
        switch (field) {
            case REFERRER:
                return shouldPatchReferrer;
            case ADVERTISER_ID:
                return shouldPatchAdvertiserId;
            default:
                return shouldPatchPlatform;
        }
    }

    /**
     * apply() writes the preferences asynchronously. The in-memory flag is set first, so reads in
     * this process see the change at once.
     */
    public void setPatchPending(ClientField field, boolean pending) {
        switch (field) {
            case REFERRER:
                shouldPatchReferrer = pending;
                prefs.edit().putBoolean("shouldPatchReferrer", pending).apply();
                break;
            case ADVERTISER_ID:
                shouldPatchAdvertiserId = pending;
                prefs.edit().putBoolean("shouldPatchAdvertiserId", pending).apply();
                break;
            case PLATFORM:
                shouldPatchPlatform = pending;
                break;
        }
    }

    /**
     * Platform has no collection step, so its case changes nothing.
     */
    public void setCollectionPending(ClientField field, boolean pending) {
        switch (field) {
            case REFERRER:
                shouldRequestReferrer = pending;
                prefs.edit().putBoolean("shouldRequestReferrer", pending).apply();
                break;
            case ADVERTISER_ID:
                shouldRequestAdvertiserId = pending;
                prefs.edit().putBoolean("shouldRequestAdvertiserId", pending).apply();
                break;
            case PLATFORM:
                break;
        }
    }

    /**
     * The collected value stored for a field, or null.
     */
    public String loadValue(ClientField field) {
        // Platform and any other field give null.
        switch (field) {
            case REFERRER:
                return prefs.getString("referrerUrl", null);
            case ADVERTISER_ID:
                return prefs.getString("advertiser_id", null);
            default:
                return null;
        }
    }
}
