package app

import android.provider.Settings
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import server.ImageApiServer
import java.nio.file.Files

/** Starts the image API stand-in and points the Firebase stand-ins at it; seeds the device id. */
object StandIns {
    fun start(): ImageApiServer {
        val files = Files.createTempDirectory("storage").toFile()
        val server = ImageApiServer(files)
        val db = Files.createTempFile("db", ".json").toFile()
        db.writeText("""{"ai":{"controlnet":{"server1":"${server.url()}"}}}""")
        System.setProperty("standin.firebase.database", db.path)
        System.setProperty("standin.storage.dir", files.path)
        // Stored files are fetched from the server under files/, appended straight to its URL.
        System.setProperty("standin.storage.baseUrl", server.url() + "files/")
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // PrefsManager falls back to this platform id when no device id is stored, as
        // PrefsManagerTest shows, so every run sees the same device.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1")
        // FileProvider keeps its roots in a static cache; each test has its own app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return server
    }
}
