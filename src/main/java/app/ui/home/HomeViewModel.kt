/*
 * Holds the home screen's images and settings across configuration changes and runs its image
 * requests. A Retrofit ApiService is built from the first server link, and each call runs on the
 * IO dispatcher in viewModelScope. Results reach the UI through LiveData, which is set on the main
 * thread. The launched job is kept in apiCallJob, and the save and image-to-image paths dismiss
 * the ProgressDialog they are given in a finally block.
 */
package app.ui.home

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dialog.ProgressDialog
import app.image.request.ImageToImageFree
import app.image.request.ImageToImagePro
import app.prefs.PrefsManager.INSTANCE as PrefsManager
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random
import kotlin.random.nextLong

class HomeViewModel : ViewModel() {
    companion object {
        const val tag = "HomeViewModel"
    }

    /**
     * The current image, which saveImage writes out; saving does nothing while it is null.
     */
    var image: Bitmap? = null
    val images = ArrayList<Bitmap>()
    var processingText = ""
    /**
     * Set to true by ProgressDialog when the user cancels it.
     */
    val cancelDialog = MutableLiveData<Boolean>()
    /**
     * Holds only the latest launched request, because each send overwrites the reference without
     * cancelling the earlier job.
     */
    var apiCallJob: Job? = null
    /**
     * CustomPaintView sets this to true after a stroke, undo or redo, and to false after clear.
     */
    val isPaintAvailable = MutableLiveData<Boolean>()
    /**
     * The prompt used by image-to-image. sendTextToImage takes its prompt as an argument instead.
     */
    private var userInput = ""
    /**
     * Written only through setImageUrl; sends pass an empty string while it is unset.
     */
    var imageUrl: String? = null
        private set
    var maskUrl: String? = null

    private val _currentLocalSDLinks = MutableLiveData<Collection<*>>()
    val currentLocalSDLinks: LiveData<Collection<*>> = _currentLocalSDLinks
    private val _imageToImageImageBitmap = MutableLiveData<Bitmap?>()
    val imageToImageImageBitmap: LiveData<Bitmap?> = _imageToImageImageBitmap
    val _generatedImage = MutableLiveData<Bitmap?>()
    private val _inPaintingImage = MutableLiveData<Bitmap?>()
    val inPaintingImage: LiveData<Bitmap?> = _inPaintingImage
    private val _upScaleImage = MutableLiveData<Bitmap?>()
    val upScaleImage: LiveData<Bitmap?> = _upScaleImage

    // The settings are read on each use, so every request sends the current ones.
    val currentSteps: Int get() = PrefsManager.getSteps()
    val newGuidanceScale: Int get() = PrefsManager.getGuidance()
    /**
     * Stored as a percentage and sent as a fraction, so a stored 75 is sent as 0.75.
     */
    val newStrength: Float get() = PrefsManager.getStrength() / 100f
    val isNegativePrompt: Boolean get() = PrefsManager.negPrompt

    /**
     * Like the other LiveData setters here, it assigns value, so it must be called on the main
     * thread.
     */
    fun localSDLinks(links: Collection<*>) {
        _currentLocalSDLinks.value = links
    }

    fun setUserInput(input: String) {
        userInput = input
    }

    fun setImageUrl(url: String) {
        imageUrl = url
    }

    fun setUserUploadedImage(bitmap: Bitmap?) {
        image = bitmap
    }

    fun onImageToImageImageChanged(bitmap: Bitmap?) {
        _imageToImageImageBitmap.value = bitmap
    }

    fun onTextToImageImageChanged(bitmap: Bitmap?) {
        _generatedImage.value = bitmap
    }

    private fun onInPaintingImageChanged(bitmap: Bitmap?) {
        _inPaintingImage.value = bitmap
    }

    fun onUpScaleImageChanged(bitmap: Bitmap?) {
        _upScaleImage.value = bitmap
    }

    /**
     * Clears only the image-to-image result, which is what a failed request of that kind resets.
     */
    private fun clearCurrentImage() {
        onImageToImageImageChanged(null)
    }

    /** The image server is the first of the links; with none there is no service. */
    private fun serviceFor(links: Collection<String>): ApiService? = links.firstOrNull()?.let {
        // Retrofit rejects a base URL whose path does not end in '/', so each link must end that
        // way. A new Retrofit and service are built on every send.
        Retrofit.Builder().baseUrl(it).addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiService::class.java)
    }

    /**
     * userInput and imageUrl are read when the coroutine runs, not when this method is called, so
     * later changes made before it starts are the ones sent.
     */
    fun sendImageToImage(progressDialog: ProgressDialog?, links: Collection<String>) {
        apiCallJob = viewModelScope.launch(Dispatchers.IO) {
            SendSketchToImageSuspend(serviceFor(links), userInput, imageUrl.orEmpty(), this@HomeViewModel, progressDialog).invoke()
        }
    }

    fun sendTextToImage(userInput: String, progressDialog: ProgressDialog?, links: Collection<String>) {
        apiCallJob = viewModelScope.launch(Dispatchers.IO) {
            sendTextToImage(serviceFor(links), userInput, progressDialog)
        }
    }

    /**
     * Returns null when the resolver gives no stream, when the bytes cannot be decoded, or when
     * reading throws; use closes the stream in every case.
     */
    fun uriToBitmap(context: Context, uri: Uri): Bitmap? = try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Log.e(tag, "Error reading image: ${e.message}")
        null
    }

    fun hideSoftKeyboard(activity: Activity) {
        // Does nothing when no view has focus, because the keyboard is hidden through the focused
        // view's window token.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Writes the current image as a PNG into the shared Pictures folder. */
    fun saveImage(activity: Activity, progressDialog: ProgressDialog?) {
        try {
            // Returning here still runs finally, so the dialog is dismissed even when there is no
            // image.
            val bitmap = image ?: return
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            // The millisecond time stamp names each file, so saves made in different milliseconds
            // never overwrite each other.
            val file = File(dir, "SketchAI_${System.currentTimeMillis()}.png")
            // PNG is lossless and ignores the quality of 100, and use closes the stream even if
            // compress throws.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The media scanner makes it show in the phone's gallery.
            MediaScannerConnection.scanFile(activity, arrayOf(file.path), null, null)
        } catch (e: Exception) {
            Log.e(tag, "Error saving image: ${e.message}")
        } finally {
            progressDialog?.dismiss()
        }
    }

    /**
     * Picks the free or paid request by purchase state, then posts the decoded reply on the main
     * thread; any exception clears the image-to-image result instead.
     */
    private suspend fun sendImageToImage(
        retroService: ApiService?,
        url: String,
        progressDialog: ProgressDialog?
    ) { 

        try {
            // A null retroService leaves the response null, which takes the error-log branch.
            val response =
                if (!PrefsManager.isProductPurchased()) { // User choose free version

                    // The free request carries only the prompt and the image URL, and the tuning
                    // settings go only with paid requests.
                    retroService?.sendImageToImageFreeRequest(
                        ImageToImageFree(
                            input_text = userInput,
                            image_url = url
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
                            image_url = url,
                            input_text = prompt,
                            isneg = negativePrompt,
                            scheduler = PrefsManager.currentSampler,
                            seed = seed,
                            num_inference_steps = currentSteps,
                            guidance_scale = newGuidanceScale,
                            strength = newStrength
                        )
                    )
                }

            // Switches to the main thread because the LiveData setter requires it.
            withContext(Dispatchers.Main) {
                // An unsuccessful or null response is only logged, so the previous image stays
                // shown.
                if (response?.isSuccessful == true) {
                    val bytes = response.body()?.bytes()
                    // A null body makes the !! throw, so the catch clears the current image
                    // instead of logging an HTTP error.
                    onImageToImageImageChanged(BitmapFactory.decodeByteArray(bytes, 0, bytes?.size!!))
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



    /**
     * Turns an in-paint reply into the in-painting LiveData: null on any failure, otherwise the
     * decoded image. It switches to the main thread itself, so callers may run it on IO.
     */
    suspend fun sendInPaintResponseHandler(response: Response<ResponseBody>?) {
        // A null response counts as a failure too.
        if (response?.isSuccessful != true) {
            withContext(Dispatchers.Main) {
                onInPaintingImageChanged(null)
            }
            Log.e(tag, "Error sending request: ${response?.raw()?.code} ${response?.raw()?.message}")
            return
        }
        // bytes() reads and consumes the whole body, which can be done only once. Because it sits
        // outside the try, a read failure propagates to the caller.
        val bytes = response.body()?.bytes()
        try {
            // A null body makes the !! throw, which the catch turns into a null image, the same as
            // a failed decode.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes?.size!!)
            // decodeByteArray returns null rather than throwing for bytes it cannot decode, so
            // such a reply reaches this point and sets a null image.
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

    fun clearInPaintOnError() {
        onInPaintingImageChanged(null)
    }

    private fun dismissInPaintProgress(progressDialog: ProgressDialog?) {
        progressDialog?.dismiss()
    }

}
