/* Stand-in for the mobile ads SDK (not served): loads always succeed unless the system property
   standin.ads.fail is true, and show a plain placeholder. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
