package eu.syvemex.multibuzzer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.view.children
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration

// Shared by the tests: what a user sees of MainActivity's Compose screen, a tap on it, and the
// other phones' datagrams.
val BLACK = android.graphics.Color.BLACK
val GREY = android.graphics.Color.rgb(50, 50, 50)
val GREEN = android.graphics.Color.rgb(0, 100, 0)
val RED = android.graphics.Color.rgb(100, 0, 0)

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

// Past the first second, after which the buzzer is active and the listener holds the port.
fun launchArmed(): MainActivity = launch().also { pass(1500) }

// Lets real time pass for the app's threads and the same time for the main looper.
fun pass(millis: Long) {
    Thread.sleep(millis)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

// Lets the posted work and the next frames run.
private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

private fun MainActivity.nodes(): List<SemanticsNode> {
    settle()
    fun find(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
    return all(find(window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
}

fun MainActivity.texts(): List<String> =
    nodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }

fun MainActivity.tap() {
    nodes().first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
}

fun MainActivity.screen(): Bitmap {
    settle()
    val view = window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

// The colour of the buzzer, away from its texts.
fun MainActivity.color(): Int = screen().let { it.getPixel(10, it.height - 10) }

// A datagram from another phone, to this app's port on the loopback address.
fun send(message: String) = DatagramSocket().use {
    val bytes = message.toByteArray(Charsets.UTF_8)
    it.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName("127.0.0.1"), 32965))
}
