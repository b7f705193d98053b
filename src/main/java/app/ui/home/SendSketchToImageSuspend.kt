package app.ui.home

import android.util.Log
import app.dialog.ProgressDialog
import app.image.request.ImageToImageFree
import app.image.request.ImageToImagePro
import app.prefs.PrefsManager.INSTANCE as PrefsManager
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import kotlin.random.Random
import kotlin.random.nextLong

class SendSketchToImageSuspend(
    private val retroService: ApiService?,
    private val userInput: String,
    private val url: String,
    private val viewModel: HomeViewModel,
    private val progressDialog: ProgressDialog?,
) {

    /**
     * On any exception the failure handler runs before the error is logged. The dialog is
     * dismissed on Main in every outcome.
     */
    suspend operator fun invoke() {
        try {
            // With no service the result is null, and it goes to the response handler rather than
            // the failure path.
            val responseDeferred = sendRequest()
            // Process the response on the main thread.
            withContext(Dispatchers.Main) {
                sketchResponseCoroutine(responseDeferred, viewModel)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                sketchFailureCoroutine(viewModel)
            }
            Log.e(HomeViewModel.tag, "Error sending request: ${e.message}")
        } finally {
            withContext(Dispatchers.Main) {
                dismissProgressDialogCoroutine(progressDialog)
            }
        }
    }

    /**
     * Sends an image-to-image request to the retrofit with specific configuration parameters.
     *
     * @return The response, or `null` when there is no [retroService].
     * */
    private suspend fun sendRequest(): Response<ResponseBody>? {
        // Unpurchased users send only the prompt and image. Strength, guidance, steps, seed and
        // sampler are not sent.
        if (!PrefsManager.isProductPurchased())
            return retroService?.sendImageToImageFreeRequest(
                ImageToImageFree(
                    input_text = userInput,
                    image_url = url
                )
            )
        return retroService?.sendImageToImageProRequest(
            ImageToImagePro(
                input_text = if (PrefsManager.getCurrentType() == "IMG2IMG") {
                    userInput
                } else {
                    "${PrefsManager.getCurrentType()}$userInput"
                },
                image_url = url,
                strength = viewModel.newStrength,
                guidance_scale = viewModel.newGuidanceScale,
                num_inference_steps = viewModel.currentSteps,
                isneg = viewModel.isNegativePrompt,
                seed = getSeed(),
                scheduler = PrefsManager.getCurrentSampler()
            )
        )
    }

    /**
     * Retrieves the seed value for the image generation process.
     *
     * If the `isRandomSeed()` flag in [PrefsManager] is set to `true`, it picks a random
     * seed from the range ending at 4294967295. Otherwise it returns the fixed seed 1.
     *
     * @return A [Long] representing the seed value for image generation.
     */
    private fun getSeed(): Long {
        return if (PrefsManager.isRandomSeed()) {
            // Random seed from the range up to 4294967295, using the default random source
            Random.nextLong(0L..4294967295L)
        } else {
            // A fixed seed means repeated requests with the same settings also send the same seed.
            1L
        }
    }
}
