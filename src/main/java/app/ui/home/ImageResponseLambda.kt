/*
 * Turns an HTTP response carrying raw image bytes into a bitmap and shows it through the view
 * model, or clears the picture on failure. Every view-model update switches to the main
 * dispatcher, while reading and decoding run in the caller's context. The result is Unit on
 * success, or the Int returned by Log.e on failure.
 */
package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

@Suppress("LocalVariableName", "PropertyName", "DefaultLocale", "KotlinConstantConditions")
class ImageResponseLambda(
    private val response: Response<ResponseBody>?,
    private val viewModel: HomeViewModel
) { suspend operator fun invoke(): Any {
    if (response != null && response.isSuccessful()) {
        val imageData: ByteArray? = response.body()?.bytes()
        try {
            // A null body makes imageData null, so the !! throws and takes the clearing path.
            // Undecodable bytes give a null bitmap rather than an exception, and that null is
            // shown.
            val image = BitmapFactory.decodeByteArray(imageData, 0, imageData!!.size)
            withContext(Dispatchers.Main) { DisplayImageLambda(viewModel, image).invoke() }
        } catch (e: java.lang.Exception) {
            withContext(Dispatchers.Main) { ClearImageOnErrorLambda(viewModel).invoke() }
            return Log.e(
                HomeViewModel.tag,
                "Error decoding image: ${e.message}"
            )
        }
        return Unit
    } else {
        withContext(Dispatchers.Main) { ClearImageOnEmptyLambda(viewModel).invoke() }
        return Log.e(
            HomeViewModel.tag,
            "Error sending request: ${response?.code()} ${response?.message()}"
        )
    }
}
}
