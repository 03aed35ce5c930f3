/*
 * A datagram without a buzzer id changes nothing. A ping from another phone, with no hit here,
 * makes this phone lose: a red screen, only the losing sound, and "Not first".
 */
package eu.syvemex.multibuzzer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtherPhoneTest {
    @Test
    fun anotherPhonesPingAloneLosesAndAForeignDatagramChangesNothing() {
        val activity = launchArmed()
        send("hello:12345")
        pass(500)
        assertEquals(BLACK, activity.color())
        // drop(1) skips the clock, whose text changes from one run to the next.
        assertEquals(listOf("BUZZER", "-", ""), activity.texts().drop(1))

        send("sW4b_Zz99:12345")
        pass(500)
        assertTrue("Not first" in activity.texts())
        assertEquals(RED, activity.color())
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.buzzer2))
        assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.buzzer1))
    }
}
