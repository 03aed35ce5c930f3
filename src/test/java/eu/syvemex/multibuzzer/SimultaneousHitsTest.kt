package eu.syvemex.multibuzzer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimultaneousHitsTest {
    private fun MainActivity.ownMessage() = String(pingPacket.data, 0, pingPacket.length, Charsets.UTF_8)

    @Test
    fun theLowerPingWinsAndMergedPingsCountAsTwo() {
        val activity = launchArmed()
        send("hello:12345") // another app's datagram leaves the buzzer armed
        pass(300)
        activity.tap()
        send("sW4b_Zz99:" + (activity.GetPingFromMessage(activity.ownMessage()) + 1))
        pass(800)
        assertTrue("First" in activity.texts())

        pass(4500) // blind time; then one datagram holds this phone's ping and a lower one
        val own = activity.ownMessage()
        send(own + "sW4b_Zz99:" + (activity.GetPingFromMessage(own) - 1))
        pass(800)
        assertTrue("Not first" in activity.texts())
        assertEquals(RED, activity.color())
    }
}
