/* Stand-in for the mobile ads SDK (not served): loads always succeed unless the system property
   standin.ads.fail is true, and show a plain placeholder. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
