/*
 * Carries prompt text, an optional source image URL and an optional mask URL, with the device ID
 * as the default uuid.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

data class InPaintFree(
    val uuid: String? = PrefsManager.deviceID,
    val input_text: String,
    val image_url: String?,
    val mask_url: String?
)
