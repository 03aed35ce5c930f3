package eu.syvemex.multibuzzer

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import eu.syvemex.multibuzzer.ui.theme.MultiBuzzerTheme
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Timer
import kotlin.concurrent.schedule

class MainActivity : ComponentActivity() {
    internal var soundIdBuzzerWon = 0
    private var soundIdBuzzerLost = 0
    internal lateinit var soundPool: SoundPool
    internal val timer = Timer()
    internal val port = 32965
    // The broadcast address; the system property multibuzzer.address points the pings elsewhere.
    internal val address = InetAddress.getByName(System.getProperty("multibuzzer.address", "255.255.255.255"))
    /**
     * Every message starts with this id, for example "sW4b_aB3x:". Splitting on "sW4b" and on ":"
     * relies on that prefix and on the colon ending the id.
     */
    private val id = "sW4b_" + (1..4).map { (('a'..'z') + ('A'..'Z') + ('0'..'9')).random() }.joinToString("") + ":"
    internal val wonColor = Color(0, 100, 0)
    private val lostColor = Color(100, 0, 0)
    private val waitColor = Color(50, 50, 50)

    private val decisionTimeForARound = 200 // how long the device waits until a new round is closed
    // After a decision, the buzzer stays inactive for 4 s.
    internal val buzzerBlindTime = 4000 // blind time

    var mySendingSocket: DatagramSocket = DatagramSocket()
    // The listener's socket, closed at destroy so that a reopened activity can bind the port.
    @Volatile private var listeningSocket: DatagramSocket? = null
    var buffer = CreateRandomPing().toByteArray(Charsets.UTF_8)
    var pingPacket = DatagramPacket(buffer, buffer.size, address, port)

    fun CheckConnectivityAndSetWLANMode(): Boolean{
        val socketSend   = DatagramSocket()
        socketSend.broadcast = true

        // The receiving socket is bound before the test broadcast is sent, so that the device's
        // own packet can be received.
        val socketReceive   = DatagramSocket(port)
        socketReceive.broadcast = true
        // Waits at most 800 ms for an answer before reporting no network.
        socketReceive.soTimeout = 800


        // Send an initial test packet.
        myLog("Checking connection")
        try {
            // The test message has the prefix "isW4b". The listener skips it because it does not
            // start with "sW4b", while this check looks for exactly this prefix.
            val message = "i" + id + "00.000"
            val buf = message.toByteArray(Charsets.UTF_8)
            val packet = DatagramPacket(buf, buf.size, address, port)
            socketSend.send(packet)
            myLog("Broadcast sent")
        } catch (e: Exception) {
            myLog(("Could not send anything"))
            myLog("Error" + e.toString())
            Log.e("UDP", "Error", e)
            return false
        } finally { // Release the port.
            socketSend.close()
        }


        // Now read a message, try whether there is an inhabited network with a device in it
        try {
            val buffer_receive = ByteArray(128)
            val packet_receive = DatagramPacket(buffer_receive, buffer_receive.size)
            socketReceive.receive(packet_receive)
            val message = String(buffer_receive, 0, packet_receive.length, Charsets.UTF_8)
            if (!message.startsWith("isW4b")) { // Check if message is of correct app.
                myLog( "message does not start with ID_APP")
            }
            else {
                myLog("Everything went fine, network is reachable. Setting WLANMode = true")
                return true
            }
        } catch (e: Exception) {
            Log.e("UDP", "Error", e)
            myLog(("Could not receive anything"))
        } finally {
            socketReceive.close()
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.Theme_MultiBuzzer)

        // Locks the current orientation so that rotation does not recreate the activity. A
        // recreation would run this setup again and open another listener on the same port.
        if (resources
                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Keeps the buzzer usable without the screen locking during a game.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mySendingSocket.broadcast = true

        @Suppress("DEPRECATION")
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        // Load buzzer sounds
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(audioAttributes)
            .build()
        soundIdBuzzerWon = soundPool.load(this, R.raw.buzzer1, 1)
        soundIdBuzzerLost = soundPool.load(this, R.raw.buzzer2, 0)

        // Set up the dialog box for bad network conditions
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("No Network")
        builder.setMessage("You are not connected to a network or your network is too slow. You have to take care about who buzzered first by yourself. Connect to WLAN and restart if possible.")
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        val networkDialog: AlertDialog = builder.create()
        networkDialog.setOnShowListener {
            val window = networkDialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.black)
            }
        }

        ////// app's main programm //////
        setContent {
            val currentTime          = remember { mutableStateOf("") }                   // shoes the local time of the device
            val buzzerHitTime        = remember { mutableStateOf("-") }                  // Time at which the buzzer is pressed
            val receivedTime         = remember { mutableStateOf("") }                   // Shows whether the round is won, lost or only a connection problem occurred with a filler number
            // These are plain variables shared with the threads, not Compose state. Changing them
            // causes no recomposition, and Main receives only their values at composition time.
            var buzzerState          = false                                             // boolean whether we listen for buzzer pressing or not
            var buzzerWon            = true                                              // shows whether the device is faster than the other incoming buzzer hits
            var buzzerHitReceivedByNetwork            = false               //Show that a message came by
            val standardColor        = Color.Black
            val backgroundColor      = remember { mutableStateOf(standardColor) }        // color in the background
            val logString            = remember { mutableStateOf("") }

            val WLANMode             = remember { mutableStateOf(true) }

            // Functions to reduce redundant code

            @Suppress("DEPRECATION")
            fun resetBuzzer () {
                backgroundColor.value = standardColor

                // A fresh ping for each round. It must be in place before the buzzer is
                // re-enabled, because SendCurrentPing sends whatever pingPacket holds.
                buffer = CreateRandomPing().toByteArray(Charsets.UTF_8)
                pingPacket = DatagramPacket(buffer, buffer.size, address, port)

                myLog("Log: Set buzzer state active again")
                buzzerState = true
            }

            @Suppress("DEPRECATION")
            fun resetBuzzerDelayed (sameThreadSleep: Boolean = false) {
                timer.schedule(buzzerBlindTime.toLong()) { resetBuzzer() }
                if (sameThreadSleep) Thread.sleep(buzzerBlindTime.toLong())
            }

            @Suppress("DEPRECATION")
            fun triggerScreenChange (
                withSound: Boolean = true,
                soundId: Int = soundIdBuzzerWon,
                backgroundColorNew: Color = wonColor,
                vibrate: Boolean = true
            ) {
                buzzerState = false
                backgroundColor.value = backgroundColorNew
                if(withSound) playSound(soundPool, soundId)
                if(vibrate) vibrateDevice()
                myLog("Screen change to the given color")
            }

            fun triggerScreenChangeOrange () {
                myLog( "Wait until the round is decided")

                triggerScreenChange(false, soundIdBuzzerWon, waitColor, false)
            }

            fun triggerWonScreenChange (withSound: Boolean = true) {
                triggerScreenChange(withSound, soundIdBuzzerWon, wonColor)
            }

            fun triggerLostScreenChange (withSound: Boolean = true) {
                triggerScreenChange(withSound, soundIdBuzzerLost, lostColor)
            }

            fun buzzerHit (withSound: Boolean = true){
                if(buzzerState) {
                    buzzerState = false

                    SendCurrentPing()

                    myLog("Log: Send ping packet")

                    buzzerHitTime.value = "not set"

                    myLog("Log: Buzzer is hit, let's go.")
                    buzzerHitReceivedByNetwork = false
                    buzzerWon = false
                    triggerScreenChangeOrange()

                    // Without WLAN, the device declares itself the winner after 400 ms unless a
                    // network message arrived. The mode is checked again when the task runs
                    // because it may have changed.
                    if(!WLANMode.value) timer.schedule(400L) {
                        // Without WLAN no round is decided by the network, so decide locally
                        if (!buzzerHitReceivedByNetwork && !WLANMode.value) {
                            myLog("Log: Did not receive a message from the network in time.")
                            buzzerWon = true
                            receivedTime.value = "Yes"
                            triggerWonScreenChange(withSound)
                            resetBuzzerDelayed()
                        }
                    }
                    else timer.schedule(800L) {
                        // Not even the own message came back, so the network is not functional
                        if (!buzzerHitReceivedByNetwork) {
                            myLog("Log: WLAN or network not functional because no message came by")
                            WLANMode.value = false
                            // The timer thread cannot show a dialog, so the dialog is posted to
                            // the UI thread.
                            runOnUiThread { networkDialog.show() }
                            resetBuzzer()
                        }
                    }
                }
                else myLog( "Log: Cannot use buzzer because it is inactive")
            }


            // A burst of datagrams can arrive merged into one string. This splits it at each
            // "sW4b" and puts the marker back on each part. For example,
            // "sW4b_aaaa:12345sW4b_bbbb:54321" gives ["sW4b_aaaa:12345", "sW4b_bbbb:54321"].
            fun splitMergedMessages (message: String) : MutableList<String> {
                var messageList = message.split("sW4b").toMutableList()

                // Fewer than two parts means the marker is absent, so the call throws.
                if (messageList.size < 2) {
                    throw Exception("Message does not contain ID_APP string")
                }
                else {
                    for ((index, value) in messageList.withIndex()) {
                        if(index>0) {
                            messageList[index] = "sW4b"+value

                        }
                    }
                }

                // Drops the text before the first marker, which is empty when the message starts
                // with "sW4b".
                messageList = messageList.subList(1,messageList.size)
                return messageList
            }

            fun youWon () {
                buzzerWon = true
                receivedTime.value = "First"
                triggerWonScreenChange()
            }

            fun youLost () {
                buzzerWon = false
                receivedTime.value = "Not first"
                triggerLostScreenChange()
            }

            fun simultaneousBuzzerHitDetected (messageStack: MutableList<String>) {
                val pingStack = mutableListOf<Int>()
                for (m in messageStack) {
                    pingStack.add(GetPingFromMessage(m))
                }

                // The lowest random ping wins. Any device holding the same messages picks the same
                // winner. On a tie, indexOf picks the earliest one on the stack.
                val indexMin   = pingStack.indexOf(pingStack.min())

                if (IsMyMessage(messageStack[indexMin])) {
                    youWon()
                }
                else {
                    youLost()
                }
            }

            //// Main Logic



            val initialThreadForConnectivityTest = Thread { // The connectivity test is skipped, the network is assumed to be available
                @Suppress("LocalVariableName") val connectivity_check = true
                // WLANMode is Compose state, so it is set on the UI thread.
                this.runOnUiThread { WLANMode.value = connectivity_check }

                Thread.sleep(800)
            }
            initialThreadForConnectivityTest.start()
            

            fun clearSocket (socket: DatagramSocket) {
                // clear socket
                val buf = ByteArray(1024)
                val packet = DatagramPacket(buf, buf.size)
                var readEverything = true

                socket.soTimeout = 10
                while(readEverything) {
                    // Receive a datagram
                    try{
                        socket.receive(packet)
                    }catch (e: Exception){
                        readEverything = false
                    }
                }
                socket.soTimeout = 0
            }

            val listeningBuzzerThread = Thread {
                myLog("Network listener thread started")
                val socket = DatagramSocket(port)
                listeningSocket = socket
                var messageStack = mutableListOf<String>()

                while (true) {

                    try {
                        while(true) {
                            // Receive a datagram
                            val buffer_receive = ByteArray(128)
                            val packet_receive = DatagramPacket(buffer_receive, buffer_receive.size)
                            socket.receive(packet_receive)

                            // The buzzer is locked while a datagram is handled. It is unlocked
                            // again only when the datagram belongs to another app.
                            val buzzerStateHelper = buzzerState
                            buzzerState = false
                            buzzerWon = false

                            val message = String(packet_receive.data, 0, packet_receive.length, Charsets.UTF_8)
                            if (!message.startsWith("sW4b")) { // Check if message is of correct app.
                                myLog( "message does not start with ID_APP, i.e., belongs to other app (or initialization message)")
                                buzzerState = buzzerStateHelper
                            } else {
                                // Process valid messages from this app

                                buzzerHitReceivedByNetwork = true
                                myLog ( "Received: $message")
                                myLog( "I decompose it and put it on the message stack: $messageStack")
                                messageStack.addAll(splitMergedMessages(message))

                                // reduce time out injectively in order to measure the time until no messagme comes in
                                socket.soTimeout = decisionTimeForARound
                                myLog( "waiting for other messages")
                                myLog( "Message stack now: $messageStack")
                            }

                        }
                    }catch (e : Exception){
                        if (socket.isClosed) break // the activity was destroyed

                        myLog("No other message received within reasonable time. Round is over.")
                        socket.soTimeout = 0

                        //Decompose the message stack
                        var countMyMessages    = 0
                        var countOtherMessages = 0

                        for (m in messageStack) {
                            if(m.startsWith("sW4b")) {
                                if(IsMyMessage(m)) {
                                    countMyMessages    += 1 // add to own id
                                }
                                else countOtherMessages += 1 // add to others
                            }

                        }

                        // all messages received were from this device, so it won the round
                        if( (countOtherMessages == 0) && (countMyMessages > 0) ) {
                            youWon()
                        }

                        // no message received which is from this device, so it lost the round
                        if ( (countOtherMessages > 0) && (countMyMessages == 0) ) {
                            youLost()
                        }

                        // if both type of ids are on stack, the pings in the messages decide the round
                        if ( (countOtherMessages > 0) && (countMyMessages > 0) ) {
                            simultaneousBuzzerHitDetected(messageStack)
                        }

                        myLog("buzzerWon: $buzzerWon")

                        // socket can contain messages received after a certain time. Clear the socket
                        clearSocket(socket)

                        // clear the message stack and reset the buzzer
                        messageStack = mutableListOf<String>()
                        // With true, this listener thread also sleeps for the blind time, so it
                        // starts receiving again only after the buzzer is reset.
                        resetBuzzerDelayed(true)

                        myLog( "Error: $e")
                    }
                }

            }




            // Actual app logic for the above defined functions which are used

            val delayActivateThread = Thread {
                // In order to avoid that the buzzer is accidentally pressed directly after the start, we wait until we activate.
                Thread.sleep(1000)  // Wait 1000 ms until buzzer is activated to avoid touching it accidentally

                // The listener starts one second after launch, and only then is the buzzer
                // enabled.
                listeningBuzzerThread.start()

                buzzerState = true
            }
            delayActivateThread.start()

            MultiBuzzerTheme()
            {
                Scaffold(modifier = Modifier.fillMaxSize())
                { innerPadding ->
                    Main(
                        modifier                    = Modifier.padding(innerPadding),
                        innerPadding                = innerPadding,
                        buzzerState                 = buzzerState,
                        buzzerHitReceivedByNetwork  = buzzerHitReceivedByNetwork,
                        buzzerWon                   = buzzerWon,
                        rawBuzzerHitTime            = buzzerHitTime,
                        buzzerHit                   = { buzzerHit() },
                        backgroundColor             = backgroundColor,
                        soundPool                   = soundPool,
                        WLANMode                    = WLANMode,
                        receivedTime                = receivedTime,
                        standardColor               = standardColor,
                        networkDialog               = networkDialog,
                        logString                   = logString,
                        currentTime                 = currentTime
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState (outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState (savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    ///// On destroy, release the timer, the sounds and the sockets
    override fun onDestroy() {
        super.onDestroy()
        // Discards pending resend and reset tasks.
        timer.cancel()

        // soundPool is lateinit, so release it only if onCreate got as far as creating it.
        if (::soundPool.isInitialized) {
            // Release the SoundPool when you are finished using it.
            soundPool.release()
        }

        mySendingSocket.close()
        listeningSocket?.close()
    }

    // Manage the different ping packets to decide who won
    internal fun myLog(text: String) {
    }

    @Suppress("DEPRECATION")
    fun vibrateDevice () {
        val vibrator = getSystemService(Vibrator::class.java)
        // createOneShot needs API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    200,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            // This method was deprecated in API level 26
            vibrator.vibrate(200)
        }
    }

    @Suppress("DEPRECATION")
    fun playSound (soundPool: SoundPool, soundId: Int) {
        soundPool.play(soundId, 1_000_000f, 1_000_000f, 1, 0, 1.0f)
    }

    fun IsMyMessage (message: String) : Boolean {
        return message.startsWith(id)
    }

    fun FormatTimeString (fullTimeString: String): String{
        // Two digits, a dot, then three digits. For example, "05.7" becomes "05.007". The
        // character at index 2 is skipped.
        return String.format("%02d.%03d", fullTimeString.substring(0, 2).toInt(), fullTimeString.substring(3).toInt())
    }

    fun CreateRandomPing (): String {
        // Always five digits, so every ping has the same length and parses as an Int.
        val randomPing = (10000..99999).random().toString()
        return id + randomPing
    }

    fun GetPingFromMessage (message: String) : Int{
        // The part after the id's colon, for example 48213 from "sW4b_aB3x:48213".
        return message.split(":")[1].toInt()
    }

    fun RandomTimeDelay (): Long {
        // Multiples of ten from 10 to 200 ms. For example, 7 gives 70 ms. The upper bound equals
        // the round window, so a late repeat can extend the round.
        return ((1..decisionTimeForARound/10).random()*10).toLong()
    }

    // Functions used in tasks and multiple times in the code workflow

    fun SendCurrentPing () {
        // Send the message as fast as possible in a separate thread.
        Thread {
            try {
                mySendingSocket.send(pingPacket)
                // Repeats the same packet five more times after 10 to 200 ms, to make it more
                // likely that one copy of the UDP broadcast gets through.
                for(i in 1..5) this.timer.schedule(RandomTimeDelay()) { mySendingSocket.send(pingPacket) } // send ping packet with some random time difference
                myLog("Broadcast sent")
            } catch (e: Exception) {
                Log.e("UDP", "Error", e)
            }
        }.start()
    }

}
