/* Stand-in for the mobile ads SDK (not served): loads always succeed unless the system property
   standin.ads.fail is true, and show a plain placeholder. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
