package eu.syvemex.multibuzzer

import androidx.compose.runtime.MutableState

// Runs on the UI thread when the network confirmed the hit: the WLAN works, so WLAN mode is on.
class BuzzerHitNetworkRunnable(
    private val activity: MainActivity,
    private val wlanMode: MutableState<Boolean>,
) : Runnable {
    override fun run() {
        activity.myLog("Network confirmed the hit, WLAN mode on")
        wlanMode.value = true
    }
}
