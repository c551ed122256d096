package example

import app.send
import app.start
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric, plays the other side for a few messages and prints each reply. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val activity = start()
        for ((channel, args) in listOf(
            "prefs.setBool" to listOf("flutter.darkMode", true),
            "prefs.getAll" to listOf("flutter.", null),
            "paths.filesDir" to listOf(),
        )) println("$channel $args -> " + activity.send(channel, *args.toTypedArray()))
    }
}
