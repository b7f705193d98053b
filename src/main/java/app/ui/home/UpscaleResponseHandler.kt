/*
 * Turns an upscale response into a Bitmap and passes it to onUpScaleImageChanged on the main
 * dispatcher, or passes null on any failure.
 */
package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun HomeViewModel.handleUpscaleResponse(response: Response<ResponseBody>?): Any {
    if (response == null || !response.isSuccessful) {
        withContext(Dispatchers.Main) {
            // Clear the image state on error
            onUpScaleImageChanged(null)
        }
        val errorCode = response?.raw()?.code
        val errorMessage = response?.raw()?.message
        // The returned Any is the Int from Log.e on the failure paths and the withContext result
        // on success.
        return Log.e(HomeViewModel.tag, "Error sending request: $errorCode $errorMessage")
    } else {
        return try {
            val imageBytes = response.body()?.bytes()
            // A null body makes the !! throw, which lands in the catch so the upscaled image is
            // cleared.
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
            Log.e(HomeViewModel.tag, "Error decoding image: ${e.message}")
        }
    }
}
