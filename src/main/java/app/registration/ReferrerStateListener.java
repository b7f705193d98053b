/*
 * Adapts the install-referrer connection callback to a FieldSource.Listener for the REFERRER
 * field. It holds the client so that the referrer can be read, and the connection closed, once
 * setup succeeds.
 */
package app.registration;

import android.os.RemoteException;

import app.registration.ClientSync.ClientField;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Reads the install referrer once connected and hands it to the listener; any other outcome
 * invalidates it so it is requested again.
 */
public final class ReferrerStateListener implements InstallReferrerStateListener {
    public final InstallReferrerClient client;
    public final FieldSource.Listener listener;

    public ReferrerStateListener(InstallReferrerClient client, FieldSource.Listener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
            listener.invalidate(ClientField.REFERRER);
            return;
        }
        try {
            listener.store(ClientField.REFERRER, client.getInstallReferrer().getInstallReferrer());
        } catch (RemoteException e) {
            listener.invalidate(ClientField.REFERRER);
        }
        // Reached after both the store path and the RemoteException path, so the connection closes
        // whether or not the read worked.
        client.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        listener.invalidate(ClientField.REFERRER);
    }
}
