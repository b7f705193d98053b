/*
 * Builds a client registration body from SdkState and the current device. The state's clientKey
 * and setupConfig are read once, at construction, so they must be set beforehand.
 */
package app.client;

import android.content.Context;

import com.calldorado.doralytics.sdk.base.SdkState;

import java.util.HashMap;

/**
 * Registers this install as a client: its key, its device and the app's setup config.
 */
public final class ClientCreateBody {
    public final String clientKey;
    public final DeviceInfo deviceInfo;
    public final HashMap<String, String> setupConfig;

    public ClientCreateBody(Context context) {
        SdkState state = SdkState.INSTANCE;
        clientKey = state.clientKey;
        deviceInfo = new DeviceInfo(context);
        setupConfig = state.setupConfig;
    }
}
