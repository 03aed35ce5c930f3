package eu.syvemex.multibuzzer

import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime
import kotlin.math.abs

// A class of its own: under Robolectric, Compose recomposes only in the first test of a JVM.
@RunWith(RobolectricTestRunner::class)
class ClockTest {
    @Test
    fun clockShowsTheLocalTimeAndMovesOn() {
        val activity = launch()
        fun clock() = LocalTime.parse(activity.texts().first { Regex("\\d\\d:\\d\\d:\\d\\d").matches(it) })
        pass(300)
        val shown = clock()
        assertTrue(abs(LocalTime.now().toSecondOfDay() - shown.toSecondOfDay()) <= 1)
        pass(1100)
        assertNotEquals(shown, clock())
    }
}
