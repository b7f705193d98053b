/*
 * Builds an in-paint request from the user's text and the view model's image and mask URLs, sends
 * it through the API service, and hands the response to the view model on the main thread. The
 * purchase flag picks the free request or the pro one, which also carries a seed, step count and
 * guidance scale. Any exception clears the in-paint state instead, and the progress dialog is
 * dismissed on the main thread in every case.
 */
package app.ui.home

import android.util.Log
import app.dialog.ProgressDialog
import app.image.request.InPaintFree
import app.image.request.InPaintPro
import app.prefs.PrefsManager.INSTANCE as PrefsManager
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random
import kotlin.random.nextLong

suspend fun sendInPaintCoroutine(
    retroService: ApiService?,
    userInput: String,
    viewModel: HomeViewModel,
    progressDialog: ProgressDialog
) {
    try {
        // Send the free or the pro in-paint request, depending on the purchase state
        val response = if (!PrefsManager.isProductPurchased()) {
            // A null retroService gives a null response, which is still passed to
            // sendInPaintResponseHandler.
            retroService?.run {
                val inPaintFree = InPaintFree(
                    input_text = userInput,
                    image_url = viewModel.imageUrl,
                    mask_url = viewModel.maskUrl
                )
                sendInPaintFreeRequest(inPaintFree)
            }
        } else {
            retroService?.run {
                val inPaintPro = InPaintPro(
                    input_text = userInput,
                    // Random seed within the unsigned 32-bit range, else a fixed seed
                    seed = if (PrefsManager.isRandomSeed()) Random.nextLong(1L..4294967295L) else 1L,
                    image_url = viewModel.imageUrl,
                    mask_url = viewModel.maskUrl,
                    num_inference_steps = viewModel.currentSteps,
                    guidance_scale = viewModel.newGuidanceScale
                )
                sendInPaintProRequest(inPaintPro)
            }
        }
        // The request itself runs on the caller's dispatcher, and only the handler call is
        // switched to Main.
        withContext(Dispatchers.Main) {
            viewModel.sendInPaintResponseHandler(response)
        }
    } catch (e: Exception) {
        // Handle error
        withContext(Dispatchers.Main) {
            viewModel.clearInPaintOnError()
        }
        Log.e(HomeViewModel.tag, "Error sending request: ${e.message}")
    } finally {
        // This is in finally, so the dialog closes after a handled response and after a caught
        // error alike.
        withContext(Dispatchers.Main) {
            dismissProgressDialogCoroutine(progressDialog)
        }
    }
}
