/*
 * Compile-time constants for the interstitial ad unit and the app's store page, inlined wherever
 * they are used.
 */
package za

object AppConstants {
    // The ads documentation's public sample interstitial unit.
    const val AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    const val APP_URL = "https://play.google.com/store/apps/details?id=com.sparklingapps.sketchai"
}
