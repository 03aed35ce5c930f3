package eu.syvemex.multibuzzer

import android.os.Vibrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WlanRoundTest {
    @Test
    fun hitAloneWinsOverItsOwnPingAndIgnoresTapsInTheBlindTime() {
        val activity = launchArmed()
        activity.tap()
        assertEquals(GREY, activity.color())

        pass(800) // the ping and its repeats come back, then the 200 ms round closes
        assertTrue("First" in activity.texts())
        assertEquals(GREEN, activity.color())
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.buzzer1))
        assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.buzzer2))
        assertEquals(200L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)

        activity.tap() // blind: sends nothing, or a new round would turn the screen green again
        pass(4800)
        assertEquals(BLACK, activity.color())
        activity.tap()
        assertEquals(GREY, activity.color())
    }
}
