/*
 * Exercises the PrefsManager singleton against the Robolectric app's preferences. It checks
 * defaults on first init, values that survive a second init, and where the device id comes from.
 */
package app.prefs

import android.provider.Settings
import app.image.request.TextToImageFree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsManagerTest {
    private val prefs = PrefsManager.INSTANCE
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun settingsHaveDefaultsAndReadBackAfterANewInit() {
        prefs.init(app)
        assertEquals("IMG2IMG", prefs.currentType)
        assertEquals("lms", prefs.currentSampler)
        assertEquals(listOf(50, 50, 50), listOf(prefs.getGuidance(), prefs.getStrength(), prefs.getSteps()))
        assertEquals(50L, prefs.seeds)
        assertTrue(prefs.isRandomSeed && prefs.negPrompt)
        assertEquals(1, prefs.upscaling)
        assertFalse(prefs.isProductPurchased)

        prefs.currentType = "TXT2IMG"
        prefs.setSteps(30)
        prefs.isRandomSeed = false
        // imageLoaded is the only value here that init resets: 6 reads back as 0, while the type,
        // steps and seed flag keep their new values.
        prefs.imageLoaded = 6
        prefs.init(app)
        assertEquals("TXT2IMG", prefs.currentType)
        assertEquals(30, prefs.getSteps())
        assertFalse(prefs.isRandomSeed)
        assertEquals(0, prefs.imageLoaded)
    }

    @Test
    fun deviceIdFallsBackToAndroidIdAndRequestsCarryIt() {
        // android_id is seeded before init, so it becomes the device id when none is stored; an id
        // set afterwards replaces it.
        Settings.Secure.putString(app.contentResolver, "android_id", "platform-id")
        prefs.init(app)
        assertEquals("platform-id", prefs.deviceID)
        prefs.deviceID = "stored-id"
        // A TextToImageFree request takes its uuid from the stored device id, not from the
        // platform id.
        assertEquals("stored-id", TextToImageFree(input_text = "cat").uuid)
    }
}
