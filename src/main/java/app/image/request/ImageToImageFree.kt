/*
 * Carries prompt text and an optional source image URL; uuid defaults to the stored device ID.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

data class ImageToImageFree(
    val uuid: String? = PrefsManager.deviceID,
    val input_text: String,
    val image_url: String?,
)
