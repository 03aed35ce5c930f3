/*
 * Checks MainActivity's message helpers on an instance whose constructor ran but whose lifecycle
 * never started.
 */
package eu.syvemex.multibuzzer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// An activity that is not created: its listener never holds the port.
@RunWith(RobolectricTestRunner::class)
class MessageRulesTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).get()

    @Test
    fun connectivityCheckHearsItsOwnBroadcast() {
        assertTrue(activity.CheckConnectivityAndSetWLANMode())
    }

    @Test
    fun pingsCarryThisPhonesIdAndFiveDigits() {
        val ping = activity.CreateRandomPing()
        // A ping is the prefix, four letters or digits, a colon and exactly five digits; the same
        // number under another id does not count as this phone's.
        assertTrue(Regex("sW4b_[a-zA-Z0-9]{4}:\\d{5}").matches(ping))
        assertTrue(activity.IsMyMessage(ping))
        assertFalse(activity.IsMyMessage("sW4b_Zz99:" + ping.substringAfter(":")))
        assertEquals(ping.substringAfter(":").toInt(), activity.GetPingFromMessage(ping))
    }

    @Test
    fun formatTimeStringPadsSecondsAndMilliseconds() {
        // The seconds stay as given, and the milliseconds are padded to three digits.
        assertEquals("05.007", activity.FormatTimeString("05.7"))
    }

    @Test
    fun repeatDelaysAreMultiplesOfTenWithinTheRound() {
        val delays = List(500) { activity.RandomTimeDelay() }
        assertTrue(delays.all { it in 10..200 && it % 10 == 0L })
        // Twenty values are possible, so the chance of missing one end in 500 draws is about
        // (19/20)^500.
        assertEquals(setOf(10L, 200L), setOf(delays.min(), delays.max()))
    }
}
