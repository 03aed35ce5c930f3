/*
 * Runs BuzzerHitTask and NetworkTooSlowTask directly on the test thread with the test's own
 * states, so each confirmed and unconfirmed branch can be checked apart from the timer. JUnit
 * builds a new instance for each test, so every test starts with a fresh activity and fresh
 * states. The last test checks that destroying the activity stops its timer and closes its socket.
 */
package eu.syvemex.multibuzzer

import android.app.AlertDialog
import android.os.Looper
import android.os.Vibrator
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimerTask
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * resetBuzzer takes the colour as its packed value and turns it back with toULong.
     */
    private val standard = Color.Black.value.toLong()
    /**
     * Starts red, so a reset to black is visible.
     */
    private val background = mutableStateOf(Color.Red)
    private val wlanMode = mutableStateOf(false)
    private val confirmed = Ref.BooleanRef()
    private val buzzerState = Ref.BooleanRef()

    @Test
    fun buzzerHitTaskWinsLocallyOnlyWithoutConfirmationAndResetsAfterTheBlindTime() {
        val won = Ref.BooleanRef()
        val text = mutableStateOf("")
        val task = { BuzzerHitTask(confirmed, activity, won, true, wlanMode, text, buzzerState, background, activity.soundPool, standard).run() }
        confirmed.element = true
        task()
        // Lets the main looper run what the task posted before WLAN mode is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(wlanMode.value && !won.element)
        assertEquals(Color.Red, background.value)

        confirmed.element = false
        // The local win needs an armed buzzer; it clears buzzerState until the reset sets it
        // again.
        buzzerState.element = true
        task()
        assertTrue(won.element)
        assertEquals("Connect to WLAN\nto see other buzzers", text.value)
        assertEquals(activity.wonColor, background.value)
        assertFalse(buzzerState.element)
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.buzzer1))
        assertEquals(200L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)

        // The reset runs on the activity's timer thread, so only real time lets the blind time
        // pass.
        Thread.sleep(4500) // ResetBuzzerDelayedTask
        assertEquals(Color.Black, background.value)
        assertTrue(buzzerState.element)
    }

    @Test
    fun networkTooSlowTaskActsOnlyWithoutConfirmation() {
        val dialog = Ref.ObjectRef<AlertDialog?>()
        dialog.element = AlertDialog.Builder(activity).setTitle("No Network").create()
        wlanMode.value = true
        val ping = activity.pingPacket
        val task = { NetworkTooSlowTask(confirmed, activity, dialog, wlanMode, standard, buzzerState, background).run() }
        confirmed.element = true
        task()
        shadowOf(Looper.getMainLooper()).idle()
        // With confirmation nothing changes: buzzerState keeps its initial false.
        assertTrue(wlanMode.value && !dialog.element!!.isShowing && !buzzerState.element)
        assertEquals(Color.Red, background.value)

        confirmed.element = false
        task()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!wlanMode.value && dialog.element!!.isShowing && buzzerState.element)
        assertEquals(Color.Black, background.value)
        // The reset also builds a new ping packet.
        assertNotSame(ping, activity.pingPacket)
    }

    @Test
    fun destroyCancelsTheTimerAndClosesTheSocket() {
        controller.destroy()
        assertTrue(activity.mySendingSocket.isClosed)
        assertThrows(IllegalStateException::class.java) {
            // A cancelled java.util.Timer throws IllegalStateException on any new schedule.
            activity.timer.schedule(object : TimerTask() { override fun run() {} }, 1)
        }
    }
}
