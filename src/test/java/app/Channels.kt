package app

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as its launcher does. */
fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Sends [args] on [channel] as the other side does and waits (up to 5 s) for the reply. */
fun MainActivity.send(channel: String, vararg args: Any?): Any? {
    val replies = ArrayList<Any?>()
    messenger.send(channel, arrayListOf(*args)) { synchronized(replies) { replies.add(it) } }
    val end = System.currentTimeMillis() + 5000
    while (synchronized(replies) { replies.isEmpty() } && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return synchronized(replies) { replies.single() }
}
