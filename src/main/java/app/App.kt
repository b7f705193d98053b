/*
 * Sets up preferences, then Firebase, once per process, before any activity starts.
 */
package app

import android.app.Application
import app.prefs.PrefsManager
import com.google.firebase.FirebaseApp

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PrefsManager.INSTANCE.init(this)
        FirebaseApp.initializeApp(this)
    }
}
