/*
 * Holds prompt text and a nullable image URL with an upscale factor that defaults to 1.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

data class UpScale(
    val uuid : String? = PrefsManager.getDeviceID(),
    val input_text: String,
    val image_url : String?,
    val upscale : Int = 1
)
