package app.ui.home

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.image.request.TextToImageFree
import app.image.request.TextToImagePro
import app.prefs.PrefsManager
import app.ui.dialog.ProgressDialog
import app.util.l4_2
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ub.c_2
import wb.f_2

suspend fun ImageGenerationViewModel.sendTextToImage(
    retroService: ApiService?, userInput: String, progressDialog: ProgressDialog?
) {
    try {
        try {
            var prompt = userInput

            // Only purchased users get the type prefix, sampler, steps and seed; free requests
            // send the raw prompt.
            val response = if (!PrefsManager.isProductPurchased()) {
                retroService?.sendTextToImageFreeRequest(
                    TextToImageFree(
                        prompt = prompt
                    )
                )
            } else if (retroService != null) {
                if (PrefsManager.currentType != "IMG2IMG") {
                    // The prefix is joined with no separator, e.g. type "X" and prompt "cat" give
                    // "Xcat".
                    prompt = PrefsManager.currentType + prompt
                }
                // Stays 1 unless random seed is enabled.
                var seed = 1L
                if (PrefsManager.isRandomSeed) {
                    // Random seed within the unsigned 32-bit range
                    seed = l4_2.f(c_2.a, f_2(4294967295L))
                }
                retroService.sendTextToImageProRequest(
                    TextToImagePro(
                        prompt = prompt,
                        steps = currentSteps,
                        guessScale = newGuidanceScale,
                        negativePrompt = isNegativePrompt,
                        sampler = PrefsManager.currentSampler,
                        seed = seed
                    )
                )
            } else {
                // A missing service yields a null response, which takes the error path below.
                null
            }

            var decodedRespImage: Bitmap? = null

            withContext(Dispatchers.Main) {
                if (response == null || !response.a()) {

                    withContext(Dispatchers.Main) {
                        // Clear the image state on error
                        _generatedImage.value = null
                    }

                    val errorBody = response?.a?.d
                    val erroMessag = response?.a?.c
                    Log.e(ImageGenerationViewModel.tag, "Error sending request: $errorBody $erroMessag")
                } else {

                    val reecivedImage = response.b

                    try {
                        val imageBytes = reecivedImage?.c()
                        // A missing body throws at the !! and is caught below. Undecodable bytes
                        // make decodeByteArray return null.
                        decodedRespImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes!!.size)
                    } catch (e: Exception) {
                        // Handle decoding errors here
                        withContext(Dispatchers.Main) {
                            // Clear the image state on error
                            _generatedImage.value = null
                        }
                        Log.e(ImageGenerationViewModel.tag, "Error decoding image: ${e.message}")
                    }

                    // Also runs after a caught decode failure, so the image ends up null either
                    // way.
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
            Log.e(ImageGenerationViewModel.tag, "Error sending request: ${e.message}")
        }
    } finally {
        // Runs on every outcome, so the dialog is dismissed after both success and failure.
        withContext(Dispatchers.Main) {
            dismissProgressDialog(progressDialog)
        }
    }
}
