/*
 * Sends the user's prompt to one of two image endpoints, chosen by whether the product is
 * purchased, then decodes the returned bytes into a Bitmap and publishes it through
 * _generatedImage on the main dispatcher. A failed response, a decode error or a thrown exception
 * each leave _generatedImage set to null and log an error. The finally block dismisses the
 * progress dialog on every path, including cancellation.
 */
package app.ui.home

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.image.request.TextToImageFree
import app.image.request.TextToImagePro
import app.dialog.ProgressDialog
import app.prefs.PrefsManager.INSTANCE as PrefsManager
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random
import kotlin.random.nextLong

suspend fun HomeViewModel.sendTextToImage(
    retroService: ApiService?, userInput: String, progressDialog: ProgressDialog?
) {
    try {
        try {
            var prompt = userInput

            // Unpurchased users reach the free endpoint with the raw prompt; a null retroService
            // there yields a null response, which is handled below as an error.
            val response = if (!PrefsManager.isProductPurchased()) {
                retroService?.sendTextToImageFreeRequest(
                    TextToImageFree(
                        input_text = prompt
                    )
                )
            } else if (retroService != null) {
                // Any type other than IMG2IMG is prepended with no separator, so a type of "A" and
                // the input "cat" send "Acat".
                if (PrefsManager.currentType != "IMG2IMG") {
                    prompt = PrefsManager.currentType + prompt
                }
                // When random seed is off, every pro request uses seed 1.
                var seed = 1L
                if (PrefsManager.isRandomSeed) {
                    // Random seed within the unsigned 32-bit range
                    seed = Random.nextLong(0L..4294967295L)
                }
                retroService.sendTextToImageProRequest(
                    TextToImagePro(
                        input_text = prompt,
                        num_inference_steps = currentSteps,
                        guidance_scale = newGuidanceScale,
                        isneg = isNegativePrompt,
                        scheduler = PrefsManager.currentSampler,
                        seed = seed
                    )
                )
            } else {
                null
            }

            var decodedRespImage: Bitmap? = null

            withContext(Dispatchers.Main) {
                // A null response covers both a missing service and a free request with null
                // retroService; the HTTP code and message are logged only when a response exists.
                if (response == null || !response.isSuccessful) {

                    withContext(Dispatchers.Main) {
                        // Clear the image state on error
                        _generatedImage.value = null
                    }

                    val errorCode = response?.raw()?.code
                    val errorMessage = response?.raw()?.message
                    Log.e(HomeViewModel.tag, "Error sending request: $errorCode $errorMessage")
                } else {

                    val receivedImage = response.body()

                    try {
                        val imageBytes = receivedImage?.bytes()
                        // The !! makes a null body throw, so the catch treats it like a decode
                        // failure.
                        decodedRespImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes!!.size)
                    } catch (e: Exception) {
                        // Handle decoding errors here
                        withContext(Dispatchers.Main) {
                            // Clear the image state on error
                            _generatedImage.value = null
                        }
                        Log.e(HomeViewModel.tag, "Error decoding image: ${e.message}")
                    }

                    // This also runs after a decode failure; decodedRespImage is still null then,
                    // so the state is cleared again.
                    withContext(Dispatchers.Main) {
                        // Update the image state
                        _generatedImage.value = decodedRespImage
                    }
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Clear the image state on error
                _generatedImage.value = null
            }
            Log.e(HomeViewModel.tag, "Error sending request: ${e.message}")
        }
    } finally {
        withContext(Dispatchers.Main) {
            dismissProgressDialog(progressDialog)
        }
    }
}
