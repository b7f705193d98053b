package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.c0_2
import ze.b0_2

class DecodeTextToImageResponse(
    val response: b0_2<c0_2>?,
    private val viewModel: ImageGenerationViewModel,
) {
    suspend operator fun invoke(): Any {
        // A null response, or one where a() is false, clears the image and logs the error fields.
        return if (response?.a() == true) {
            try {
                val imageBytes = response.b?.c()
                // A null body throws here and is caught, which clears the image. Bytes that cannot
                // be decoded give a null bitmap with no log.
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes!!.size)
                withContext(Dispatchers.Main) {
                    viewModel.onTextToImageImageChanged(bitmap)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    viewModel.onTextToImageImageChanged(null)
                }
                Log.e(ImageGenerationViewModel.tag, "Error decoding image: ${e.message}")
            }
        } else {
            withContext(Dispatchers.Main) {
                viewModel.onTextToImageImageChanged(null)
            }
            Log.e(ImageGenerationViewModel.tag, "Error sending request: ${response?.a?.d} ${response?.a?.c}")
        }
    }
}
