/*
 * Turns a sketch response into the view model's input image. The body bytes of a successful
 * response are decoded and set on the main thread. A null or failed response, or a decoding error,
 * clears the image and logs the reason.
 */
package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun sketchResponseCoroutine(
    response: Response<ResponseBody>?,
    viewModel: HomeViewModel
): Any {
    return if (response != null && response.isSuccessful) {
        val responseBody = response.body()
        val imageData = responseBody?.bytes()

        try {
            // A null body leaves imageData null, so the !! throws and the catch clears the image.
            // Bytes that cannot be decoded make decodeByteArray return null, and that null is
            // passed on unchanged.
            val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData!!.size)

            withContext(Dispatchers.Main) {
                sketchBitmapChangedCoroutine(viewModel, bitmap)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                resetSketchImageCoroutine(viewModel)
            }
            Log.e(HomeViewModel.tag, "Error decoding image: ${e.message}")
        }
    } else {
        withContext(Dispatchers.Main) {
            resetSketchImageFallbackCoroutine(viewModel)
        }
        Log.e(
            HomeViewModel.tag,
            "Error sending request: ${response?.raw()?.code} ${response?.raw()?.message}"
        )
    }
}
