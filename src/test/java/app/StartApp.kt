/*
 * Launches MainActivity under Robolectric with native graphics on a 360x640dp xhdpi screen, lets
 * the main looper run pending work, then draws the window into a bitmap and writes it as a PNG.
 * The image server is stopped at the end.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command: the app under Robolectric with the stand-ins; saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = StandIns.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs queued main-thread work, so layout and posted tasks finish before the window is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // At xhdpi (2x), the 360x640dp screen gives a 720x1280 px bitmap.
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        // The screenshot system property picks the output file, and a relative path resolves
        // against the working directory.
        val file = File(System.getProperty("screenshot", "target/home.png")).absoluteFile
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the home screen: $file")
        server.stop()
    }
}
