/*
 * Groups prompt text, step count, nullable image and mask URLs, seed and guidance scale into one
 * value.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

data class InPaintPro(
    val uuid : String? = PrefsManager.getDeviceID(),
    val input_text: String,
    val num_inference_steps: Int,
    val image_url : String?,
    val mask_url : String?,
    val seed : Long,
    val guidance_scale : Int
)
