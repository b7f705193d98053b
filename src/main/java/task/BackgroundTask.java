/*
 * Runs on whatever thread executes it, because the advertising id call blocks. Each run makes
 * exactly one listener call, and a failure never propagates to the executor.
 */
package task;

import android.content.Context;

import app.registration.ClientSync.ClientField;
import app.registration.FieldSource;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id off the main thread and hands it to the listener, or invalidates it
 * when it can't be had. Kind 2 is the only kind its callers use.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Context context;
    public final FieldSource.Listener listener;

    public BackgroundTask(int kind, Context context, FieldSource.Listener listener) {
        this.kind = kind;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        String id;
        try {
            // Any exception falls into the catch; whatever getId returns, null included, is passed
            // to store unchanged.
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            listener.invalidate(ClientField.ADVERTISER_ID);
            return;
        }
        listener.store(ClientField.ADVERTISER_ID, id);
    }
}
