package eu.syvemex.multibuzzer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// The app's theme: dark, so that light text reads on the black, grey, green and red buzzer.
@Composable
fun MultiBuzzerTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(), content = content)
}
