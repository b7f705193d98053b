/*
 * Holds prompt text, steps, guidance, the isneg flag, a nullable scheduler and a seed, plus a
 * defaulted uuid.
 */
package app.image.request

import app.prefs.PrefsManager.INSTANCE as PrefsManager

data class TextToImagePro(
    val uuid : String? = PrefsManager.getDeviceID(),
    val input_text: String,
    val num_inference_steps: Int,
    val guidance_scale : Int,
    val isneg : Boolean,
    val scheduler : String?,
    val seed : Long
)
