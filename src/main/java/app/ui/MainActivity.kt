/*
 * Hosts HomeFragment and passes the launch intent's extras, which may be null, to
 * NotificationHelper each time the activity is created.
 */
package app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.home.HomeFragment
import notification.NotificationHelper

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity gets its fragment back on its own, so adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(), HomeFragment.TAG)
                .commit()
        }
        NotificationHelper.showNotification(this, intent.extras)
    }
}
