/*
 * Handles the server's answer to a client-creation request. On success it records the handshake in
 * memory and in prefs, flags the referrer and advertiser id for collection, and starts an
 * install-referrer connection and a background task that report values through listeners. It then
 * asks for the latest config. On a 409 it swaps in a random client key, persists it, and re-posts
 * creation at most once, guarded by newClientRequested.
 */
package app.registration;

import android.content.Context;
import android.util.Log;

import com.calldorado.doralytics.sdk.base.SdkState;
import com.calldorado.doralytics.sdk.network.ConfigNetworkClient;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.client.ClientCreateBody;

import com.android.installreferrer.api.InstallReferrerClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import task.BackgroundTask;

public final class ClientCreateCallback implements Callback<Void> {
    public final Context context;

    @Override
    public final void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            SdkState state = SdkState.INSTANCE;

            state.isHandshake = true;
            state.prefs.edit().putBoolean("isHandshake", true).apply();

            // Both fields are marked pending before their collectors start; a listener's store
            // clears the flag through ClientSync.storeValue, and its invalidate sets it again.
            state.setCollectionPending(ClientSync.ClientField.REFERRER, true);
            state.setCollectionPending(ClientSync.ClientField.ADVERTISER_ID, true);

            Log.d("b", "onResponse: successfully created a new client");

            FieldStoreListener listener = new FieldStoreListener();
            // The check runs after the handshake state is already written, so a null context
            // throws with the handshake still recorded as done.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new ReferrerStateListener(referrerClient, listener));

            FieldStoreListenerAlt listenerAlt = new FieldStoreListenerAlt();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new BackgroundTask(2, context, listenerAlt));
            // shutdown lets the queued task run to completion but accepts no further work, so the
            // thread ends after the task.
            executor.shutdown();

            ClientSync.fetchLatestConfig();
        } else {
            // Conflict: retry with a freshly generated client key
            if (response.code() == 409) {
                SdkState state = SdkState.INSTANCE;
                // The new key is written to the field and to prefs before any retry, so the
                // re-posted request and later runs use the same key.
                String clientKey = state.clientKey = UUID.randomUUID().toString();
                state.prefs.edit().putString("client_key", clientKey).apply();
                // The flag is never reset here, so only the first 409 re-posts; a later 409 still
                // regenerates and saves the key but sends nothing.
                if (!state.newClientRequested) {
                    String clientId = state.apiKey;

                    ConfigNetworkClient.INSTANCE.configNetworkAPI.postNewClient(clientId, new ClientCreateBody(context)).enqueue(new ClientCreateCallback(context));

                    state.newClientRequested = true;
                }
            }
            Log.d("b", "onResponse: Failed to create new client, code = " + response.code() +
                    ", message = " + response.message());
        }
    }

    /**
     * Transport failures are only logged, with no retry and the handshake left unset.
     */
    @Override
    public final void onFailure(Call<Void> call, Throwable t) {
        Log.d("b", "onFailure: Failed to create new client: " + t);
    }

    public ClientCreateCallback(Context context) {
        this.context = context;
    }
}
