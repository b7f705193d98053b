/*
 * Drives the home screen through a real MainActivity under Robolectric, with native graphics so
 * drawn pixels can be read back. Each test starts the local ImageApiServer, builds the activity
 * and drains the main looper. It then looks up the HomeFragment by tag and the activity-scoped
 * HomeViewModel, which is the same instance the fragment uses. Helpers fake finger strokes, render
 * the paint view to a bitmap and push result images straight into the view model. waitFor polls
 * while the main looper runs, because network replies arrive on other threads.
 */
package app.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.ViewModelProvider
import app.StandIns
import app.dialog.ProgressDialog
import app.prefs.PrefsManager
import app.ui.MainActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.slider.Slider
import com.sparklingapps.sketchai.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ImageApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeFragmentTest {
    private lateinit var server: ImageApiServer
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment
    private lateinit var vm: HomeViewModel
    /**
     * A getter rather than a stored value, because home is only assigned in launch, after the
     * property initialisers have run.
     */
    private val b get() = home.binding

    @Before
    fun launch() {
        server = StandIns.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs whatever setup posted to the main looper before the fragment is looked up by tag.
        idle()
        home = activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment
        vm = ViewModelProvider(activity)[HomeViewModel::class.java]
    }

    @After
    fun stop() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        // Gives the condition ten seconds. Each round sleeps 20 ms so background threads can
        // progress, then idles the main looper so their posted results are applied before done is
        // checked again.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    private fun stroke(y: Float) {
        val t = SystemClock.uptimeMillis()
        // Three events at the same height: down at x=20, move to 100, up at 180, so the point
        // (100, y) lies on the line and is what tests sample.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 180f)
            .forEach { (action, x) -> b.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0)) }
        idle()
    }

    /**
     * Renders the paint view at its laid-out size into a fresh ARGB bitmap so single pixels can be
     * checked.
     */
    private fun sketch(): Bitmap = Bitmap.createBitmap(b.paintView.width, b.paintView.height, Bitmap.Config.ARGB_8888)
        .also { b.paintView.draw(Canvas(it)) }

    private fun decode(file: File) = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /**
     * Enabled flags in the fixed order undo, redo, save; tests compare the whole list or only its
     * first two entries.
     */
    private fun enabled() = listOf(b.undo, b.redo, b.saveToPhoneIcon).map { it.isEnabled }

    /**
     * Feeds n 30×20 bitmaps in as image-to-image results, idling after each so the fragment reacts
     * to every one.
     */
    private fun results(n: Int) = repeat(n) {
        vm.onImageToImageImageChanged(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888))
        idle()
    }

    @Test
    fun opensOnAnEmptyDrawingWithTheBanner() {
        assertEquals(View.VISIBLE, b.paintView.visibility)
        assertEquals(View.GONE, b.viewpager2.visibility)
        // Nothing has been drawn yet, so undo, redo and save all start disabled and sharing is
        // hidden.
        assertEquals(listOf(false, false, false), enabled())
        assertEquals(View.GONE, b.toolBar.findViewById<View>(R.id.share)!!.visibility)
        assertEquals(View.VISIBLE, b.bannerAd.visibility)
        assertEquals("device-1", PrefsManager.INSTANCE.deviceID)
        assertEquals(listOf(server.url()), vm.currentLocalSDLinks.value!!.toList())
    }

    @Test
    fun hidesTheBannerWhenNoAdLoads() {
        // Set only around loadAd and cleared in finally, so it can't leak into other tests even if
        // loading throws.
        System.setProperty("standin.ads.fail", "true")
        try {
            b.bannerAd.loadAd(AdRequest.Builder().build())
            idle()
        } finally {
            System.clearProperty("standin.ads.fail")
        }
        assertEquals(View.GONE, b.bannerAd.visibility)
    }

    @Test
    fun drawsWithTheChosenColourSizeAndEraser() {
        b.fab.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val slider = sheet.findViewById<Slider>(R.id.slider)!!
        // The size starts at 10. The red swatch is index 1 of the list; after a 40 px stroke the
        // pixel in its middle takes that swatch's colour and undo becomes available.
        assertEquals(10f, slider.value)
        val swatches = listOf(R.id.black, R.id.red, R.id.blue).map { sheet.findViewById<View>(it)!! }
        swatches[1].performClick()
        slider.value = 40f
        stroke(40f)
        assertEquals(40f, b.paintView.getCurrentPencilSize())
        assertEquals(listOf(false, true, false), swatches.map { it.isSelected })
        assertEquals(Color.parseColor("#F44336"), sketch().getPixel(100, 40))
        assertTrue(b.undo.isEnabled)

        // The eraser deselects the colour swatch and paints white over the earlier stroke; picking
        // blue afterwards leaves eraser mode.
        sheet.findViewById<View>(R.id.eraser)!!.performClick()
        assertTrue(b.paintView.isEraserModeEnabled)
        assertFalse(swatches[1].isSelected)
        stroke(40f)
        assertEquals(Color.WHITE, sketch().getPixel(100, 40))
        swatches[2].performClick()
        assertFalse(b.paintView.isEraserModeEnabled)
    }

    @Test
    fun undoesRedoesAndClearsADrawing() {
        // Two strokes at y=40 and y=120. Undo removes only the later one, so (100,120) turns white
        // while (100,40) stays black, and both undo and redo are then possible.
        stroke(40f)
        stroke(120f)
        b.undo.performClick()
        assertEquals(Color.WHITE, sketch().getPixel(100, 120))
        assertEquals(Color.BLACK, sketch().getPixel(100, 40))
        assertEquals(listOf(true, true), enabled().take(2))
        // Redo restores the second stroke and, with nothing left to redo, disables redo.
        b.redo.performClick()
        assertEquals(Color.BLACK, sketch().getPixel(100, 120))
        assertEquals(listOf(true, false), enabled().take(2))
        // Clear wipes everything, drops the drawable and disables all three buttons.
        b.clear.performClick()
        assertEquals(Color.WHITE, sketch().getPixel(100, 40))
        assertEquals(listOf(false, false, false), enabled())
        assertNull(b.paintView.drawable)
    }

    @Test
    fun showsAGalleryPhotoUpright() {
        // A 40×20 JPEG tagged with EXIF orientation 6, which means rotate 90 degrees clockwise, so
        // the upright image expected in the view model is 20×40.
        val photo = File(activity.cacheDir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // The earlier stroke lets the test check that loading the photo also resets the undo
        // history.
        stroke(40f)
        b.camera.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Hands the picker's result back as a file URI, as a gallery app would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(20 to 40, vm.image!!.width to vm.image!!.height)
        assertFalse(b.paintView.canUndo())
        // The drawable is set asynchronously, so the test waits for it.
        waitFor { b.paintView.drawable != null }
    }

    @Test
    fun createUploadsTheSketchAndPagesTheResults() {
        stroke(40f)
        // The IME done action commits the prompt before create is pressed.
        b.inputText.setText("cat")
        b.inputText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        b.create.performClick()
        waitFor { vm.images.size == 1 }
        val sent = server.requests.last()
        assertEquals("img2img/free", sent.path)
        // The server receives the text prefixed with "Scribble " and an image URL under the
        // device's folder. Decoding that uploaded file shows the black stroke at (100, 40).
        assertEquals("Scribble cat", sent.body["input_text"].asString)
        val path = "SketchAI/images/device-1/sketchAI.jpg"
        assertEquals(server.url() + "files/" + path, sent.body["image_url"].asString)
        assertEquals(Color.BLACK, decode(File(server.filesDir, path)).getPixel(100, 40))
        // Once the result arrives, the pager replaces the drawing, sharing and saving become
        // available, the prompt keeps its text and the progress dialog is closed.
        assertEquals(View.VISIBLE, b.viewpager2.visibility)
        assertEquals(View.VISIBLE, b.toolBar.findViewById<View>(R.id.share)!!.visibility)
        assertTrue(b.saveToPhoneIcon.isEnabled)
        assertEquals("cat", b.inputText.text.toString())
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)

        // With imageLoaded at 4, the next create first shows a dialog of another kind. The request
        // still runs, and the second result becomes page 1, with undo enabled to go back to page
        // 0.
        PrefsManager.INSTANCE.imageLoaded = 4
        b.create.performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it.isShowing && it !is ProgressDialog })
        waitFor { vm.images.size == 2 }
        assertEquals(1, b.viewpager2.currentItem)
        assertTrue(b.undo.isEnabled)
    }

    @Test
    fun aFailedUploadClosesTheProgressAndSaysSo() {
        // The property names a regular file rather than a directory. With it set, the upload is
        // expected to fail; the test checks for the "Upload failed" toast and a closed progress
        // dialog.
        System.setProperty("standin.storage.dir", File.createTempFile("storage", "").path)
        b.create.performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload failed"))
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
    }

    @Test
    fun browsesResultsAndGoesBackToDrawing() {
        // Three results leave the pager on index 2. Each undo steps one page back, so the third
        // undo has no earlier page and stays at 0, with undo disabled. Three redos return to index
        // 2. The fab then goes back to the empty drawing, where there is nothing to undo or redo.
        results(3)
        assertEquals(2, b.viewpager2.currentItem)
        b.undo.performClick()
        b.undo.performClick()
        b.undo.performClick()
        assertEquals(0, b.viewpager2.currentItem)
        assertEquals(listOf(false, true), enabled().take(2))
        b.redo.performClick()
        b.redo.performClick()
        b.redo.performClick()
        assertEquals(2, b.viewpager2.currentItem)
        assertEquals(listOf(true, false), enabled().take(2))
        b.fab.performClick()
        assertEquals(View.VISIBLE, b.paintView.visibility)
        assertEquals(View.GONE, b.viewpager2.visibility)
        assertEquals(listOf(false, false), enabled().take(2))
    }

    @Test
    fun savesAndSharesTheResult() {
        results(1)
        b.saveToPhoneIcon.performClick()
        // Saving writes one file into public Pictures, and its width of 30 matches the result
        // bitmap.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!
        assertEquals(30, decode(saved.single()).width)

        b.toolBar.findViewById<View>(R.id.share)!!.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.sparklingapps.sketchai"))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.sparklingapps.sketchai.provider", stream.authority)
        assertNotNull(activity.contentResolver.openInputStream(stream).use { BitmapFactory.decodeStream(it) })
    }

    @Test
    fun cancellingTheProgressDialogStopsTheRequest() {
        // A 1.5 s server delay keeps the request in flight while the dialog is cancelled.
        // Cancelling sets cancelDialog, closes the dialog and cancels apiCallJob; after sleeping
        // past the delay, no image has been added.
        server.delayMillis = 1500
        b.create.performClick()
        waitFor { vm.apiCallJob != null }
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        progress.cancel()
        idle()
        assertEquals(true, vm.cancelDialog.value)
        assertFalse(progress.isShowing)
        assertTrue(vm.apiCallJob!!.isCancelled)
        Thread.sleep(2000)
        idle()
        assertTrue(vm.images.isEmpty())
    }
}
