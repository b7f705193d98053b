/*
 * Checks under Robolectric how MainActivity turns launch extras or a push message into the
 * notification dialog, and what its button then opens. A local HttpServer on a free port serves
 * one 40x20 PNG at /banner.png and a 404 everywhere else, so banner loading needs no network. Each
 * test launches the activity, waits with awaitDialog, then reads the dialog's views and the
 * activity that Robolectric records as started by the click.
 */
package notification

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.prefs.PrefsManager
import app.ui.MainActivity
import com.google.firebase.messaging.RemoteMessage
import com.sparklingapps.sketchai.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    /**
     * Encoded once; the later width check against 40 proves the header shows this served file.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * Port 0 lets the system pick a free port, which is read back into base.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val ok = ex.requestURI.path == "/banner.png"
            // A length of -1 sends no body, so a request for /missing.png gets an empty 404.
            ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) png.size.toLong() else -1)
            // Closing the body ends the exchange, and this holds for the 404 too.
            ex.responseBody.use { if (ok) it.write(png) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /**
     * setup() runs the activity up to resumed, so the intent has been handled before this returns.
     */
    private fun launch(vararg extras: Pair<String, String>): Activity {
        val intent = Intent().apply { extras.forEach { putExtra(it.first, it.second) } }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** The next dialog shown, after Glide's threads and the main looper have run. */
    private fun awaitDialog(shown: Int = 0): l2.g_2? {
        // About 100 rounds of 30 ms, roughly 3 seconds, before it returns null; the sleep lets
        // background image loads post back to the main looper.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // Dialogs shown earlier stay in the shown list, so the latest one counts only once the
            // total passes shown.
            if (ShadowDialog.getShownDialogs().size > shown) return ShadowDialog.getLatestDialog() as l2.g_2
            Thread.sleep(30)
        }
        return null
    }

    private fun l2.g_2.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun launchExtrasShowTheDialogWithTheBannerAndOpenTheStore() {
        // Seeded with a non-empty value so the final checks show that the flow clears it.
        PrefsManager.INSTANCE.bannerUrl = "old"
        val activity = launch("firebasemessage" to "Try it", "type" to "googleplay", "title" to "New app",
            "packageName" to "com.example.app", "bannerUrl" to "$base/banner.png")
        val dialog = awaitDialog()!!
        assertEquals(true, dialog.isShowing)
        assertEquals("New app" to "Try it", dialog.text(R.id.md_styled_dialog_title) to dialog.text(R.id.md_styled_dialog_description))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.md_styled_header_color).visibility)
        assertEquals(40, (dialog.findViewById<ImageView>(R.id.md_styled_header).drawable as BitmapDrawable).bitmap.width)
        assertEquals("GET NOW", dialog.text(android.R.id.button1))
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=com.example.app", started.dataString)
        assertEquals("", PrefsManager.INSTANCE.bannerUrl)
        // The message extra is expected to be gone from the activity's intent once it has been
        // handled.
        assertEquals(false, activity.intent.hasExtra("firebasemessage"))
    }

    @Test
    fun eachTypeHasItsButtonAndOpensTheStoreOrTheLink() {
        // Columns: type, bannerUrl, button extra, expected button text, expected URL. The 404
        // banner still gives a dialog, only with the header hidden; rateapp opens the market link
        // built from packageName, and the others open the link.
        val cases = listOf(
            listOf("weblink", "$base/missing.png", "", "VISIT NOW", "https://example.com/a"),
            listOf("message", "", "OK", "OK", "https://example.com/a"),
            listOf("rateapp", "", "", "RATE NOW", "market://details?id=com.example.app"))
        cases.forEachIndexed { i, (type, banner, button, text, opened) ->
            val activity = launch("firebasemessage" to "Hi", "type" to type, "bannerUrl" to banner, "button" to button,
                "packageName" to "com.example.app", "link" to "https://example.com/a")
            // Row i waits for the shown count to pass i.
            val dialog = awaitDialog(i)!!
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.md_styled_header_color).visibility)
            assertEquals(text, dialog.text(android.R.id.button1))
            dialog.findViewById<Button>(android.R.id.button1).performClick()
            assertEquals(false, dialog.isShowing)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to opened, started.action to started.dataString)
        }
    }

    @Test
    fun unknownTypeOrNoMessageShowsNothing() {
        // An unknown type and a missing firebasemessage both show nothing, so awaitDialog waits
        // its full time and returns null.
        launch("firebasemessage" to "Hi", "type" to "other")
        launch("type" to "googleplay", "title" to "New app")
        assertNull(awaitDialog())
    }

    @Test
    fun pushMessageDataWinsOverItsNotification() {
        val activity = launch()
        // The gcm.n.* keys form the notification's title and body, and the rest is data. The title
        // should come from the data, the body from the notification, and the button stays DISMISS
        // despite the data's button.
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Notice"); putString("gcm.n.body", "Body")
            putString("title", "Data title"); putString("type", "message"); putString("button", "Ignored")
        })
        NotificationHelper.sendNotification(activity, message)
        val dialog = awaitDialog()!!
        assertEquals(listOf("Data title", "Body", "DISMISS"), listOf(R.id.md_styled_dialog_title,
            R.id.md_styled_dialog_description, android.R.id.button1).map { dialog.text(it) })
    }

    @Test
    fun iconIsTheLauncherIcon() =
        assertEquals(R.mipmap.ic_launcher, NotificationHelper.getIconRes(RuntimeEnvironment.getApplication()))
}
