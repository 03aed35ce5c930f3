/*
 * Wraps buzzerActions.resetBuzzer in a TimerTask so a Timer can run the buzzer reset after a
 * delay, passing the four constructor values through unchanged.
 */
package eu.syvemex.multibuzzer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class ResetBuzzerDelayedTask(
    private val standardColor: Long,
    private val activity: MainActivity,
    private val buzzerState: Ref.BooleanRef,
    private val backgroundColor: MutableState<Color>,
) : TimerTask() {
    override fun run() {
        buzzerActions.resetBuzzer(
            standardColor,
            activity,
            buzzerState,
            backgroundColor
        )
    }
}
