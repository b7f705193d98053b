/*
 * Pairs prompt text with a device ID.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

/**
 * The uuid default calls PrefsManager.getDeviceID() on each construction unless a uuid is passed.
 */
data class TextToImageFree(
    val uuid : String? = PrefsManager.getDeviceID(),
    val input_text: String
)
