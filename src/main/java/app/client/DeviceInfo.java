/*
 * Takes the device model, manufacturer and OS level from Build, plus the package name from the
 * given context, at construction.
 */
package app.client;

import android.content.Context;
import android.os.Build;

/**
 * The device and app a client runs on.
 */
public final class DeviceInfo {
    public final String model = Build.MODEL;
    public final String manufacturer = Build.MANUFACTURER;
    public final int osVersion = Build.VERSION.SDK_INT;
    public final String packageName;

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
    }
}
