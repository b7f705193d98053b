/*
 * Turns an optional Retrofit response into an image for HomeViewModel: a successful body is
 * decoded into a bitmap and passed to onTextToImageImageChanged on the main dispatcher, while a
 * decode exception or failed response passes null there instead and logs under HomeViewModel.tag.
 */
package app.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

class DecodeTextToImageResponse(
    val response: Response<ResponseBody>?,
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke(): Any {
        // A null or unsuccessful response clears the image and logs the error fields.
        return if (response?.isSuccessful == true) {
            try {
                val imageBytes = response.body()?.bytes()
                // A missing body leaves imageBytes null, so the !! throws and the catch below
                // clears the image; bytes that cannot be decoded make decodeByteArray return null,
                // which is passed on unchanged.
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes!!.size)
                withContext(Dispatchers.Main) {
                    viewModel.onTextToImageImageChanged(bitmap)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    viewModel.onTextToImageImageChanged(null)
                }
                Log.e(HomeViewModel.tag, "Error decoding image: ${e.message}")
            }
        } else {
            withContext(Dispatchers.Main) {
                viewModel.onTextToImageImageChanged(null)
            }
            Log.e(HomeViewModel.tag, "Error sending request: ${response?.raw()?.code} ${response?.raw()?.message}")
        }
    }
}
