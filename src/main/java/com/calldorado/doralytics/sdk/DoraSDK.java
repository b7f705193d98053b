/*
 * Defines the callback through which the SDK reports rejected events and params, a static slot for
 * the app's callback, and error logging.
 */
package com.calldorado.doralytics.sdk;

import android.util.Log;

/**
 * Callbacks through which the SDK reports to the app, and its error reporting.
 */
public final class DoraSDK {

    /**
     * Told of each event's params; set by the app, may be null.
     */
    public static DoraCallback messageCallback;

    /**
     * One method per problem reported: SDK not initialized, the param, daily or per-try limit
     * exceeded, or illegal characters in params.
     */
    public interface DoraCallback {
        void onSdkNotInit();

        void onMaxParamsSetExceeded();

        void onMaxEventsPerDayExceeded();

        void onMaxEventsPerTryExceeded();

        void onIllegalCharactersInParams();
    }

    public interface DoraConfigCallback {
    }

    /**
     * Logs only: sending it as an event would fail again when the DB is what failed.
     */
    public static void sendErrorEvent(String eventName, String tag, String message, Exception e) {
        Log.e(tag, eventName + ": " + message, e);
    }
}
