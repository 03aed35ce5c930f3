/*
 * Right after launch, the activity has its theme, portrait orientation, keep-screen-on and a black
 * buzzer. Once armed, a tap turns it grey while the round runs.
 */
package eu.syvemex.multibuzzer

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    // Also the README's start: prints the screen's texts and writes target/screenshot.png.
    @Test
    fun startShowsTheBlackBuzzerAndArmsItAfterASecond() {
        val activity = launch()
        assertEquals(R.style.Theme_MultiBuzzer, activity.themeResId)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // flags is a bit mask; the infix and binds tighter than !=, so this tests the single bit.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertTrue("BUZZER" in activity.texts())
        assertEquals(BLACK, activity.color())

        pass(1500)
        println("Screen texts: " + activity.texts())
        // The target directory must already exist, or opening the stream throws.
        File("target/screenshot.png").outputStream().use { activity.screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.tap()
        assertEquals(GREY, activity.color())
    }
}
