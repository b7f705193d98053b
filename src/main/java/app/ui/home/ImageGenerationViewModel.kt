package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import app.dialog.ProgressDialog
import app.image.request.ImageToImageFree
import app.image.request.ImageToImagePro
import app.prefs.PrefsManager
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import kotlin.random.Random
import kotlin.random.nextLong

class ImageGenerationViewModel {
    private suspend fun sendImageToImage(
        retroService: ApiService?,
        url: String,
        progressDialog: ProgressDialog?
    ) { 

        try {
            // A null retroService leaves the response null, which takes the error-log branch.
            val response =
                if (!PrefsManager.isProductPurchased()) { // User choose free version

                    retroService?.sendImageToImageFreeRequest(
                        ImageToImageFree(
                            prompt = userInput,
                            imageUrl = url
                        )
                    )
                } else { // User choose paid version
                    val prompt = if (PrefsManager.currentType == "IMG2IMG") {
                        userInput
                    } else {
                        // The type is prepended with no separator, e.g. "A" + "cat" gives "Acat";
                        // only "IMG2IMG" sends the user input alone.
                        PrefsManager.currentType + userInput
                    }

                    val negativePrompt = isNegativePrompt
                    // The random seed spans 0..4294967295 inclusive, the full unsigned 32-bit
                    // range; with random seed off every request uses seed 1.
                    val seed = if (PrefsManager.isRandomSeed) Random.nextLong(0L..4294967295L) else 1L

                    retroService?.sendImageToImageProRequest(
                        ImageToImagePro(
                            imageUrl = url,
                            prompt = prompt,
                            negativePrompt = negativePrompt,
                            sampler = PrefsManager.currentSampler,
                            seed = seed,
                            steps = currentSteps,
                            guidanceScale = newGuidanceScale,
                            strength = newStrength
                        )
                    )
                }

            withContext(Dispatchers.Main) {
                if (response?.isSuccessful == true) {
                    val bytes = response.body()?.bytes()
                    // A null body makes the !! throw, so the catch clears the current image
                    // instead of logging an HTTP error.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes?.size!!)
                } else {
                    Log.e(tag, "Error sending request: ${response?.raw()?.code} ${response?.raw()?.message}")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                clearCurrentImage()
            }
            Log.e(tag, "Error sending request: ${e.message}")
        } finally {
            // Runs after success, HTTP error and exception alike, so the dialog is always
            // dismissed.
            withContext(Dispatchers.Main) {
                progressDialog?.dismiss()
            }
        }
    }



    private suspend fun sendInPaintResponseHandler(response: Response<ResponseBody>?) {
        // A null response counts as a failure too.
        if (response?.isSuccessful != true) {
            withContext(Dispatchers.Main) {
                onInPaintingImageChanged(null)
            }
            Log.e(tag, "Error sending request: ${response?.raw()?.code} ${response?.raw()?.message}")
            return
        }
        val bytes = response.body()?.bytes()
        try {
            // A null body makes the !! throw, which the catch turns into a null image, the same as
            // a failed decode.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes?.size!!)
            withContext(Dispatchers.Main) {
                onInPaintingImageChanged(bitmap)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                onInPaintingImageChanged(null)
            }
            Log.e(tag, "Error decoding image: ${e.message}")
        }
    }

    // Main-thread steps of the in-paint request

    private fun clearInPaintOnError() {
        onInPaintingImageChanged(null)
    }

    private fun dismissInPaintProgress(progressDialog: ProgressDialog?) {
        progressDialog?.dismiss()
    }

}
