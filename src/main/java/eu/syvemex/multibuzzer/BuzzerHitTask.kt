package eu.syvemex.multibuzzer

import android.media.SoundPool
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.util.TimerTask
import kotlin.jvm.internal.Ref

// Declares this buzzer the winner locally and resets it after the screen change.
class BuzzerHitTask(
    private val buzzerHitReceivedByNetwork: Ref.BooleanRef,
    private val activity: MainActivity,
    private val buzzerWon: Ref.BooleanRef,
    private val withSound: Boolean,
    private val wlanMode: MutableState<Boolean>,
    private val receivedTime: MutableState<String>,
    private val buzzerState: Ref.BooleanRef,
    private val backgroundColor: MutableState<Color>,
    private val soundPool: SoundPool,
    private val standardColor: Long,
) : TimerTask() {
    /**
     * Runs on the Timer thread, so UI work goes through runOnUiThread while the other steps run
     * here directly.
     */
    override fun run() {
        // When the network confirmed the hit, the network decides the round and only WLAN mode is
        // switched on; otherwise this buzzer wins locally.
        if (buzzerHitReceivedByNetwork.element) {
            activity.runOnUiThread(
                BuzzerHitNetworkRunnable(
                    activity,
                    wlanMode
                )
            )
            return
        }
        buzzerWon.element = true
        buzzerActions.setReceivedTime(receivedTime, "Connect to WLAN\nto see other buzzers")
        buzzerActions.triggerScreenChange(
            activity,
            buzzerState,
            backgroundColor,
            soundPool,
            withSound
        )
        // The reset is scheduled only after the screen change has been triggered.
        buzzerActions.resetBuzzerDelayed(
            activity,
            standardColor,
            buzzerState,
            backgroundColor
        )
    }
}
