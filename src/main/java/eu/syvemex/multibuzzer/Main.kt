/*
 * Draws the whole screen as the buzzer in backgroundColor and calls buzzerHit on any tap within
 * it. A launched effect updates currentTime every 200 ms. The texts read state values during
 * composition, so a write to any of those states from anywhere redraws the screen. The four texts
 * keep a fixed order that the tests rely on: the clock, the title, then the two result lines.
 */
package eu.syvemex.multibuzzer

import android.app.AlertDialog
import android.media.SoundPool
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The buzzer screen: the whole screen is the buzzer, painted in the round's colour; a tap hits it.
@Suppress("UNUSED_PARAMETER")
@Composable
fun Main(
    modifier: Modifier,
    innerPadding: PaddingValues,
    buzzerState: Boolean,
    buzzerHitReceivedByNetwork: Boolean,
    buzzerWon: Boolean,
    rawBuzzerHitTime: MutableState<String>,
    buzzerHit: () -> Unit,
    backgroundColor: MutableState<Color>,
    soundPool: SoundPool,
    WLANMode: MutableState<Boolean>,
    receivedTime: MutableState<String>,
    standardColor: Color,
    networkDialog: AlertDialog,
    logString: MutableState<String>,
    currentTime: MutableState<String>,
) {
    // The device's local time; nothing else writes it.
    LaunchedEffect(currentTime) {
        // Runs until the composable leaves composition; delay is the point where the coroutine can
        // be cancelled.
        while (true) {
            currentTime.value = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            delay(200)
        }
    }
    // fillMaxSize comes before background and clickable, so both the colour and the tap area cover
    // the full screen.
    Column(
        modifier.fillMaxSize().background(backgroundColor.value).clickable { buzzerHit() },
        Arrangement.Center,
        Alignment.CenterHorizontally
    ) {
        Text(currentTime.value)
        Text("BUZZER", fontSize = 64.sp)
        Text(rawBuzzerHitTime.value)
        Text(receivedTime.value, fontSize = 32.sp)
    }
}
