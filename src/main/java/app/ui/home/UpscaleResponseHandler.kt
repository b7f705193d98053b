package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.c0_2
import ze.b0_2

/**
 * Returns the Log.e result on failure, or the result of the withContext or Log.e call on success.
 */
suspend fun ImageGenerationViewModel.handleUpscaleResponse(response: b0_2<c0_2>?): Any {
    if (response == null || !response.a()) {
        withContext(Dispatchers.Main) {
            // Clear the image state on error
            onUpScaleImageChanged(null)
        }
        val errorBody = response?.a?.d
        val erroMessag = response?.a?.c
        return Log.e(ImageGenerationViewModel.tag, "Error sending request: $errorBody $erroMessag")
    } else {
        return try {
            val imageBytes = response.b?.c()
            // A missing body throws here and is caught below, clearing the image.
            val decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes!!.size)

            withContext(Dispatchers.Main) {
                // Update the image state
                onUpScaleImageChanged(decodedBitmap)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Clear the image state on error
                onUpScaleImageChanged(null)
            }
            Log.e(ImageGenerationViewModel.tag, "Error decoding image: ${e.message}")
        }
    }
}
