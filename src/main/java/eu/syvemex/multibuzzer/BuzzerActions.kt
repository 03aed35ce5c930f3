package eu.syvemex.multibuzzer

import android.media.SoundPool
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import java.net.DatagramPacket
import kotlin.jvm.internal.Ref

// MainActivity's round steps of the same names, for the timer tasks, on the state they are handed.
object buzzerActions {
    fun setReceivedTime(receivedTime: MutableState<String>, text: String) {
        receivedTime.value = text
    }

    // Locks the buzzer and shows that this buzzer won.
    fun triggerScreenChange(
        activity: MainActivity,
        buzzerState: Ref.BooleanRef,
        backgroundColor: MutableState<Color>,
        soundPool: SoundPool,
        withSound: Boolean,
    ) {
        buzzerState.element = false
        backgroundColor.value = activity.wonColor
        if (withSound) activity.playSound(soundPool, activity.soundIdBuzzerWon)
        activity.vibrateDevice()
        activity.myLog("Screen change to the given color")
    }

    fun resetBuzzerDelayed(
        activity: MainActivity,
        standardColor: Long,
        buzzerState: Ref.BooleanRef,
        backgroundColor: MutableState<Color>,
    ) {
        activity.timer.schedule(
            ResetBuzzerDelayedTask(standardColor, activity, buzzerState, backgroundColor),
            activity.buzzerBlindTime.toLong()
        )
    }

    // standardColor is a Color's packed value.
    fun resetBuzzer(
        standardColor: Long,
        activity: MainActivity,
        buzzerState: Ref.BooleanRef,
        backgroundColor: MutableState<Color>,
    ) {
        backgroundColor.value = Color(standardColor.toULong())
        // A fresh ping before the buzzer is enabled again.
        activity.buffer = activity.CreateRandomPing().toByteArray(Charsets.UTF_8)
        activity.pingPacket = DatagramPacket(activity.buffer, activity.buffer.size, activity.address, activity.port)
        activity.myLog("Log: Set buzzer state active again")
        buzzerState.element = true
    }
}
