package app.ui.home

import android.util.Log
import app.dialog.ProgressDialog
import app.image.request.ImageToImageFree
import app.image.request.ImageToImagePro
import app.prefs.PrefsManager
import app.util.l4_2
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.c0_2
import ub.c_2
import wb.f_2
import ze.b0_2

class SendSketchToImageSuspend(
    private val retroService: ApiService?,
    private val userInput: String,
    private val url: String,
    private val viewModel: ImageGenerationViewModel,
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
                SketchResponseCoroutine(responseDeferred, viewModel).invoke()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                SketchFailureCoroutine(viewModel).invoke()
            }
            Log.e(ImageGenerationViewModel.tag, "Error sending request: ${e.message}")
        } finally {
            withContext(Dispatchers.Main) {
                DismissProgressDialogCoroutine(progressDialog).invoke()
            }
        }
    }

    /**
     * Sends an image-to-image request to the retrofit with specific configuration parameters.
     *
     * @return The response, or `null` when there is no [retroService].
     * */
    private suspend fun sendRequest(): b0_2<c0_2>? {
        // Unpurchased users send only the prompt and image. Strength, guidance, steps, seed and
        // sampler are not sent.
        if (!PrefsManager.isProductPurchased())
            return retroService?.sendImageToImageFreeRequest(
                ImageToImageFree(
                    prompt = userInput,
                    init_image = url
                )
            )
        return retroService?.sendImageToImageProRequest(
            ImageToImagePro(
                prompt = if (PrefsManager.getCurrentType() == "IMG2IMG") {
                    userInput
                } else {
                    "${PrefsManager.getCurrentType()}$userInput"
                },
                init_image = url,
                imageStrength = viewModel.newStrength,
                guidanceScale = viewModel.newGuidanceScale,
                Inference_steps = viewModel.currentSteps,
                negative_prompt = viewModel.isNegativePrompt,
                seed = getSeed(),
                sampler = PrefsManager.getCurrentSampler()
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
            l4_2.f(c_2.a, f_2(4294967295L))
        } else {
            // A fixed seed means repeated requests with the same settings also send the same seed.
            1L
        }
    }
}
