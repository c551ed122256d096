/*
 * Drives the video plugin through its channels. JUnit builds a new instance for each test, so
 * every test gets a fresh app, a player created for a.mp4 and that player's entry. The tests check
 * playlist seeking with media-info events, volume clamping, and disposal with its cleanup and its
 * error on a repeated call.
 */
package video

import app.send
import app.start
import media.MediaInfo
import messaging.MessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPluginTest {
    private val app = start()
    private val plugin = app.messenger.handlers["video.create"] as VideoPlugin
    /**
     * The create reply holds the new player's id, which addresses every later call.
     */
    private val id = (app.send("video.create", "a.mp4") as List<*>)[0] as Long
    private val entry = plugin.playerFor(id)

    @Test
    fun seekToNext() {
        val events = ArrayList<Any?>()
        app.messenger.otherSide["video.events.$id"] = MessageChannel.Handler { m, _ -> events.add(m) }
        assertEquals(listOf("a.mp4"), entry.player.items)
        entry.player.items.add("b.mp4")
        assertEquals(listOf(null), app.send("video.seekToNext", id))
        assertEquals(1, entry.player.currentItemIndex())
        assertEquals(listOf(listOf("mediaInfo", MediaInfo("b.mp4"))), events)
        // At the last item the next index is -1, so the seek is ignored and no second event is
        // sent.
        app.send("video.seekToNext", id)
        assertEquals(1, entry.player.currentItemIndex())
        assertEquals(1, events.size)
    }

    @Test
    fun setVolume() {
        app.send("video.setVolume", id, 1.7)
        // Volumes outside 0 to 1 are expected to be clamped: 1.7 becomes 1 and -0.2 becomes 0.
        assertEquals(1f, entry.player.volume)
        app.send("video.setVolume", id, -0.2)
        assertEquals(0f, entry.player.volume)
    }

    @Test
    fun dispose() {
        assertEquals(entry, entry.surfaceProducer.callback)
        assertEquals(listOf(null), app.send("video.dispose", id))
        assertTrue(entry.player.released && entry.surfaceProducer.released)
        assertEquals(null, entry.surfaceProducer.callback)
        assertEquals(emptyMap<Long, Any>(), plugin.players)
        // A second dispose of the same id must fail, because the player has already been removed
        // from the plugin's map.
        assertEquals("IllegalArgumentException", (app.send("video.dispose", id) as List<*>)[0])
    }
}
