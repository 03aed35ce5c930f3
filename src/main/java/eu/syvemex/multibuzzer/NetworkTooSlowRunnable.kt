package eu.syvemex.multibuzzer

import android.app.AlertDialog
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

// Runs on the UI thread when the network did not confirm the hit in time: WLAN mode off, and the
// dialog tells the players.
class NetworkTooSlowRunnable(
    private val networkDialog: Ref.ObjectRef<AlertDialog?>,
    private val wlanMode: MutableState<Boolean>,
) : Runnable {
    override fun run() {
        wlanMode.value = false
        networkDialog.element?.show()
    }
}
