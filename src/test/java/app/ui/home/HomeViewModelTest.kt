/*
 * Exercises HomeViewModel directly against a local ImageApiServer, without the fragment. setUp
 * shows a real ProgressDialog on a bare Activity, so each test can check that a finished or failed
 * request dismisses it. Requests run on IO coroutines and finish with steps on the main looper, so
 * await and runJob keep idling the looper until the job completes. Assertions then read the view
 * model's LiveData and the JSON body the server recorded. PrefsManager is a shared singleton,
 * initialised each time with device id "device-1", which appears as uuid in every body.
 */
package app.ui.home

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import app.dialog.ProgressDialog
import app.image.request.UpScale
import app.prefs.PrefsManager
import com.sparklingapps.app.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.ChatCompletionRequest
import model.GenerationType
import model.Message
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.ImageApiServer
import java.io.File
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeViewModelTest {
    private val prefs = PrefsManager.INSTANCE
    private val server = ImageApiServer()
    /**
     * The link list passed to the send methods; one test also uses an empty list to cover having
     * no link.
     */
    private val links = listOf(server.url())
    private val vm = HomeViewModel()
    private lateinit var activity: Activity
    private lateinit var dialog: ProgressDialog

    @Before
    fun setUp() {
        prefs.init(RuntimeEnvironment.getApplication())
        prefs.deviceID = "device-1"
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        dialog = ProgressDialog.newInstance(activity, vm).apply { show() }
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper until the job is done, as the app's withContext(Main) steps need. */
    private fun await(job: Job?) {
        // Up to 1001 rounds of 10 ms, about ten seconds. A null job counts as done, since
        // isCompleted != false holds for null. The final idle runs anything the job posted as it
        // finished.
        for (i in 0..1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (job?.isCompleted != false) break
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs a suspend block on IO and waits for it, for calls that don't set apiCallJob themselves.
     */
    private fun runJob(block: suspend () -> Unit) = await(CoroutineScope(Dispatchers.IO).launch { block() })

    /**
     * Writes a solid-colour PNG into the server's file directory and returns the URL it is served
     * under.
     */
    private fun serve(name: String, w: Int, h: Int, colour: Int): String {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
        File(server.filesDir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return server.url() + "files/" + name
    }

    private fun service(url: String = server.url()) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)

    private fun lastBody() = server.requests.last().body

    /**
     * Forces the alpha byte to 0xFF so the value compares with pixels read from opaque decoded
     * bitmaps.
     */
    private fun colour(text: String) = ImageApiServer.colour(text) or 0xFF000000.toInt()

    /**
     * A non-null 1×1 bitmap set before a request, so a null afterwards shows the request cleared
     * it.
     */
    private fun placeholder() = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    @Test
    fun imageToImageSendsFreeThenProRequestAndDeliversTheBitmap() {
        // The free request's result keeps the input's 32×16 size. Its body lists uuid, prompt and
        // image URL in that order, and the dialog closes.
        val url = serve("in.png", 32, 16, Color.RED)
        vm.setImageUrl(url)
        vm.setUserInput("Scribble cat")
        vm.sendImageToImage(dialog, links)
        await(vm.apiCallJob)
        assertEquals(32 to 16, vm.imageToImageImageBitmap.value!!.let { it.width to it.height })
        assertEquals("img2img/free", server.requests.last().path)
        assertEquals("""{"uuid":"device-1","input_text":"Scribble cat","image_url":"$url"}""", lastBody().toString())
        assertFalse(dialog.isShowing)

        // The purchase flag switches to the pro endpoint, and currentType "X" is prepended to the
        // prompt. setSteps(30) shows up as num_inference_steps, beside strength 0.5, guidance 50,
        // isneg true, scheduler "lms" and seed 1 with random seed off.
        prefs.isProductPurchased = true
        prefs.isRandomSeed = false
        prefs.currentType = "X"
        prefs.setSteps(30)
        vm.sendImageToImage(dialog, links)
        await(vm.apiCallJob)
        assertEquals("img2img/pro", server.requests.last().path)
        assertEquals("XScribble cat", lastBody()["input_text"].asString)
        assertEquals(listOf("0.5", "50", "30", "true", "1", "\"lms\""),
            listOf("strength", "guidance_scale", "num_inference_steps", "isneg", "seed", "scheduler").map { lastBody()[it].toString() })
    }

    @Test
    fun imageToImageServerErrorOrNoLinkClearsTheImageAndDismisses() {
        vm.setImageUrl(serve("in.png", 4, 4, Color.RED))
        server.failWith = 500
        // Both a 500 from the server and an empty link list must null the image and close the
        // dialog. The placeholder set each round proves the image was actually cleared.
        for (target in listOf(links, emptyList())) {
            vm.onImageToImageImageChanged(placeholder())
            dialog.show()
            vm.sendImageToImage(dialog, target)
            await(vm.apiCallJob)
            assertNull(vm.imageToImageImageBitmap.value)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun textToImageDeliversTheGeneratedImageForFreeAndProBodies() {
        // The free text-to-image body has only uuid and prompt, and the result's first pixel has
        // the colour derived from "cat".
        vm.sendTextToImage("cat", dialog, links)
        await(vm.apiCallJob)
        assertEquals(colour("cat"), vm._generatedImage.value!!.getPixel(0, 0))
        assertEquals("""{"uuid":"device-1","input_text":"cat"}""", lastBody().toString())

        // The pro body adds fixed generation settings after the "X"-prefixed prompt, and the
        // returned image is 64 wide. A 500 on the third call clears the generated image.
        prefs.isProductPurchased = true
        prefs.isRandomSeed = false
        prefs.currentType = "X"
        vm.sendTextToImage("cat", dialog, links)
        await(vm.apiCallJob)
        assertEquals("text2img/pro", server.requests.last().path)
        assertEquals("""{"uuid":"device-1","input_text":"Xcat","num_inference_steps":50,"guidance_scale":50,"isneg":true,"scheduler":"lms","seed":1}""",
            lastBody().toString())
        assertEquals(64, vm._generatedImage.value!!.width)

        server.failWith = 500
        vm.sendTextToImage("cat", dialog, links)
        await(vm.apiCallJob)
        assertNull(vm._generatedImage.value)
    }

    @Test
    fun inPaintFillsTheMaskAndClearsOnError() {
        // Uses an 8×4 image and an all-white mask of the same size. Pixel (7,3), the bottom-right
        // corner, takes the prompt's colour, and the mask URL is passed through unchanged. A 500
        // on the second call clears inPaintingImage.
        vm.setImageUrl(serve("img.png", 8, 4, Color.BLUE))
        vm.maskUrl = serve("mask.png", 8, 4, Color.WHITE)
        runJob { sendInPaintCoroutine(service(), "cat", vm, dialog) }
        assertEquals(colour("cat"), vm.inPaintingImage.value!!.getPixel(7, 3))
        assertEquals(vm.maskUrl, lastBody()["mask_url"].asString)
        assertFalse(dialog.isShowing)

        server.failWith = 500
        runJob { sendInPaintCoroutine(service(), "cat", vm, dialog) }
        assertNull(vm.inPaintingImage.value)
    }

    @Test
    fun upscaleResponseOrFailureReachesTheUpscaleImage() {
        val url = serve("small.png", 8, 4, Color.GREEN)
        // An 8×4 image sent with upscale 2 comes back 16×8.
        runJob { vm.handleUpscaleResponse(service().sendUpScaleRequest(UpScale(input_text = "up", image_url = url, upscale = 2))) }
        assertEquals(16 to 8, vm.upScaleImage.value!!.let { it.width to it.height })

        // Both the failure handler and an error response null the image; the placeholder makes the
        // second check meaningful.
        vm.handleUpscaleFailure()
        assertNull(vm.upScaleImage.value)
        vm.onUpScaleImageChanged(placeholder())
        runJob { vm.handleUpscaleResponse(Response.error(500, "".toResponseBody())) }
        assertNull(vm.upScaleImage.value)
    }

    @Test
    fun chatReplyRewritesThePromptAndStartsGeneration() {
        // Prompt and key are Ref.ObjectRef holders, so the lambda can change them and the caller
        // can read the new value afterwards.
        val prompt = Ref.ObjectRef<String>().apply { element = "cat" }
        val request = ChatCompletionRequest("chat", listOf(Message("user", "a red cat")))
        fun chat(key: String, url: String = server.url()) = SendChatGptLambda(service(url), Ref.ObjectRef<String>().apply { element = key },
            request, prompt, GenerationType.TEXT_TO_IMAGE, vm, dialog, links)

        // With a key, the reply " a red cat", leading space included, replaces the prompt. A
        // text-to-image request is then sent with it, and the generated pixel matches that text's
        // colour.
        runJob { chat("Bearer key").invoke() }
        await(vm.apiCallJob)
        assertEquals(" a red cat", prompt.element)
        assertEquals(" a red cat", lastBody()["input_text"].asString)
        assertEquals(colour(" a red cat"), vm._generatedImage.value!!.getPixel(0, 0))
        assertFalse(dialog.isShowing)

        dialog.show()
        prompt.element = "cat"
        val sent = server.requests.size
        // With an empty key the prompt is left as it was, exactly one more request reaches the
        // server, and the dialog still closes.
        runJob { chat("").invoke() }
        assertEquals("cat", prompt.element)
        assertEquals(sent + 1, server.requests.size)
        assertFalse(dialog.isShowing)

        // A failed call inside the view model's own job still closes the dialog.
        dialog.show()
        // Started and stopped at once, so its URL has no server behind it. The lazy start assigns
        // apiCallJob before the call can run.
        val down = ImageApiServer().apply { stop() }
        vm.apiCallJob = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) { chat("Bearer key", down.url()).invoke() }
        vm.apiCallJob!!.start()
        await(vm.apiCallJob)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancellingTheProgressDialogSetsCancelDialog() {
        // Cancelling the dialog is reported through the view model's cancelDialog.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, vm.cancelDialog.value)
    }

    @Test
    fun saveImageWritesAPngIntoPictures() {
        vm.image = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888)
        vm.saveImage(activity, dialog)
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        // The saved file decodes to the same 10×6 size.
        assertEquals(10 to 6, saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { it.width to it.height })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun serverLinksFeedCurrentLocalSDLinks() {
        // Only the map's values are passed, and the URL must then appear in currentLocalSDLinks.
        vm.localSDLinks(hashMapOf("server1" to server.url()).values)
        assertTrue(vm.currentLocalSDLinks.value!!.contains(server.url()))
    }
}
