/*
 * Scheduled as a TimerTask that, when it fires, checks the network-hit flag shared by reference.
 * If no hit has been confirmed, it logs the switch, posts NetworkTooSlowRunnable to the UI thread
 * and resets the buzzer.
 */
package eu.syvemex.multibuzzer

import android.app.AlertDialog
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.util.TimerTask
import kotlin.jvm.internal.Ref

// Falls back to no network mode when the hit was not confirmed over the network in time.
class NetworkTooSlowTask(
    private val buzzerHitReceivedByNetwork: Ref.BooleanRef,
    private val activity: MainActivity,
    private val networkDialog: Ref.ObjectRef<AlertDialog?>,
    private val wlanMode: MutableState<Boolean>,
    private val standardColor: Long,
    private val buzzerState: Ref.BooleanRef,
    private val backgroundColor: MutableState<Color>,
) : TimerTask() {
    override fun run() {
        // The BooleanRef is read when the timer fires, not when the task is built, so a hit
        // confirmed before then makes this run a no-op.
        if (!buzzerHitReceivedByNetwork.element) {
            activity.myLog("Network too slow, switching to no network mode")
            activity.runOnUiThread(
                NetworkTooSlowRunnable(
                    networkDialog,
                    wlanMode
                )
            )
            // The reset follows straight after posting the runnable and does not wait for it to
            // run on the UI thread.
            buzzerActions.resetBuzzer(
                standardColor,
                activity,
                buzzerState,
                backgroundColor
            )
        }
    }
}
