/*
 * Adds the generation settings strength, guidance_scale, num_inference_steps, isneg, seed and
 * scheduler to the image-to-image request fields.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

/**
 * The uuid default is read from PrefsManager each time an instance is built without one.
 */
data class ImageToImagePro(
    val uuid: String? = PrefsManager.deviceID,
    val input_text: String,
    val image_url: String?,
    val strength: Float,
    val guidance_scale: Int,
    val num_inference_steps: Int,
    val isneg: Boolean,
    val seed: Long,
    val scheduler: String?
)
