/*
 * With the sending socket closed, a tap's ping never comes back, so the network check shows the No
 * Network dialog and turns WLAN mode off. Later taps are then decided on this phone alone.
 */
package eu.syvemex.multibuzzer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class NoNetworkTest {
    @Test
    fun aLostPingShowsTheDialogThenTapsAreDecidedLocally() {
        val activity = launchArmed()
        activity.mySendingSocket.close()
        activity.tap()
        pass(1300) // the 800 ms check
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("No Network", shadowOf(dialog).title)
        // The timed-out round also resets the buzzer to black and arms it.
        assertEquals(BLACK, activity.color())

        activity.tap() // WLAN mode is off: decided after 400 ms
        assertEquals(GREY, activity.color())
        pass(800)
        assertTrue("Yes" in activity.texts())
        assertEquals(GREEN, activity.color())
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.buzzer1))
        // Once the blind time has passed, the buzzer is black again.
        pass(4500)
        assertEquals(BLACK, activity.color())
    }
}
