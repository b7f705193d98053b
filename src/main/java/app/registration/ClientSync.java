/*
 * Keeps the server's client record and config in step with values collected on the device.
 * fetchLatestConfig records a request time, then allows one config request in flight at a time via
 * configRequestInProgress and applies any successful, non-empty body to DoraConfig. storeValue
 * saves a collected field, marks it as needing a patch and calls patchClient. patchClient sends
 * just that field, then clears the pending flag and the saved value on success or leaves it
 * pending on failure.
 */
package app.registration;

import android.util.Log;

import com.calldorado.doralytics.sdk.base.DoraConfig;
import com.calldorado.doralytics.sdk.base.SdkState;
import com.calldorado.doralytics.sdk.network.ConfigNetworkAPI;
import com.calldorado.doralytics.sdk.network.ConfigNetworkClient;

import requests.ClientPatchBody;
import responses.ClientResponse;
import responses.ConfigResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ClientSync {
    public static void fetchLatestConfig() {
        SdkState state = SdkState.INSTANCE;
        // The time is stored even when the request below is skipped, so it tracks the latest
        // attempt rather than the latest request sent.
        long requestTime = state.configRequestTime = System.currentTimeMillis();
        state.prefs.edit().putLong("configRequestTime", requestTime).apply();
        // A call made while a request is in flight is dropped, not queued.
        if (state.configRequestInProgress) return;
        state.configRequestInProgress = true;
        String clientId = state.apiKey;
        String key = state.clientKey;
        String configKey = state.localConfigVersion;
        String authKey = state.apiSecret;
        ConfigNetworkClient.INSTANCE.configNetworkAPI.getLatestConfig(clientId, key, configKey, authKey).enqueue(new Callback<ConfigResponse>() {
            @Override
            public final void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                // HTTP 204 counts as successful but has no body, so it is excluded to keep a null
                // body out of DoraConfig.update.
                if (response.isSuccessful() && response.code() != 204) {
                    ConfigResponse config = response.body();
                    DoraConfig.INSTANCE.update(config);
                }
                // The flag is cleared on every response and on failure, so the next
                // fetchLatestConfig can send again.
                SdkState.INSTANCE.configRequestInProgress = false;
            }

            @Override
            public final void onFailure(Call<ConfigResponse> call, Throwable t) {
                SdkState.INSTANCE.configRequestInProgress = false;
            }
        });
    }

    public enum ClientField {
        REFERRER,
        ADVERTISER_ID,
        /**
         * PLATFORM has no stored value; every switch on it does nothing, so patching it sends an
         * empty body.
         */
        PLATFORM
    }

    public static void patchClient(ClientField field) {
        SdkState state = SdkState.INSTANCE;
        String clientId = state.apiKey;
        final ConfigNetworkAPI networkAPI = ConfigNetworkClient.INSTANCE.configNetworkAPI;
        // Only the requested field is filled in; the other body fields stay unset for this patch.
        ClientPatchBody patchBody = new ClientPatchBody();
        switch (field) {
            case REFERRER:
                patchBody.referrer = state.loadValue(ClientField.REFERRER);
                break;
            case ADVERTISER_ID:
                patchBody.advertiserId = state.loadValue(ClientField.ADVERTISER_ID);
                break;
            case PLATFORM:
                break;
        }
        networkAPI.patchClient(clientId, patchBody).enqueue(new Callback<ClientResponse>() {
            @Override
            public final void onResponse(Call<ClientResponse> call, Response<ClientResponse> response) {
                Log.d("b", "onResponse: Patch response = " + response);
                if (response.isSuccessful()) {
                    SdkState patchedState = SdkState.INSTANCE;
                    // Once the server accepts the value, its local copy in prefs is removed and
                    // the field no longer needs a patch.
                    patchedState.setPatchPending(field, false);
                    switch (field) {
                        case REFERRER:
                            patchedState.prefs.edit().remove("referrerUrl").apply();
                            break;
                        case ADVERTISER_ID:
                            patchedState.prefs.edit().remove("advertiser_id").apply();
                            break;
                        case PLATFORM:
                            break;
                    }
                } else {
                    // Any non-2xx response keeps the field pending; no retry is scheduled here.
                    SdkState.INSTANCE.setPatchPending(field, true);
                }
            }

            @Override
            public final void onFailure(Call<ClientResponse> call, Throwable t) {
                Log.d("b", "onResponse: Patch failed: " + t);
                SdkState.INSTANCE.setPatchPending(field, true);
            }
        });
    }

    public static void storeValue(ClientField field, String value) {
        SdkState state = SdkState.INSTANCE;
        // The patch-pending flag is set before the request goes out, so a failed or lost patch
        // leaves the field marked for sending.
        state.setCollectionPending(field, false);
        state.setPatchPending(field, true);

        switch (field) {
            case REFERRER:
                // The value is written before patchClient runs, because patchClient builds its
                // body from state.loadValue rather than from this argument.
                state.prefs.edit().putString("referrerUrl", value).apply();
                break;
            case ADVERTISER_ID:
                state.prefs.edit().putString("advertiser_id", value).apply();
                break;
            case PLATFORM:
                break;
        }

        patchClient(field);
    }
}
