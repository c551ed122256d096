/*
 * Starts the main activity and checks that its messenger registered its handlers and that a
 * preference written over the channel is read back by its prefix.
 */
package app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersHandlersAndAnswersPreferences() {
        val activity = start()
        // Pins the handler count, so adding or removing a channel changes this number.
        assertEquals(46, activity.messenger.handlers.size)
        assertEquals(listOf(true), activity.send("prefs.setString", "flutter.name", "Ada"))
        assertEquals(listOf(mapOf("flutter.name" to "Ada")), activity.send("prefs.getAll", "flutter.", null))
    }
}
