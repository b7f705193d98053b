/* Stand-in for the mobile ads SDK (not served): loads always succeed unless the system property
   standin.ads.fail is true, and show a plain placeholder. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
