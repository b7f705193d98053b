/* Stand-in for the mobile ads SDK (not served): loads always succeed unless the system property
   standin.ads.fail is true, and show a plain placeholder. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Stand-in helper: answers a load on the main looper, onLoaded or onFailed with "No fill". */
    public static void answer(boolean noFill, Runnable onLoaded, java.util.function.Consumer<LoadAdError> onFailed) {
        // No network request is made, unlike in the SDK: the outcome is just posted to the main
        // looper.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (noFill || Boolean.getBoolean("standin.ads.fail")) {
                onFailed.accept(new LoadAdError(3, "No fill", "com.google.android.gms.ads"));
            } else {
                onLoaded.run();
            }
        });
    }
}
