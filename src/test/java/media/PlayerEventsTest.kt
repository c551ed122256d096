/*
 * Checks that a video entry's player listener forwards each kind of event to the other side as
 * [event, value] on its video.events channel, with adapter classes dispatching values to the
 * entry. It also checks the conversion from time to sample index, cue writing and track
 * candidates.
 */
package media

import app.channel.*
import app.send
import app.start
import extractor.StreamMetadata
import messaging.MessageChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.PlaybackState
import player.AudioInfo
import player.TrackInfo
import subtitle.CueTrackWriter
import subtitle.TimedCues
import subtitles.SubtitleGroup
import trackselection.TrackChooser
import video.VideoPlugin
import unnamed.PigeonMessageHandler as UnnamedHandler

@RunWith(RobolectricTestRunner::class)
class PlayerEventsTest {
    private val info = MediaInfo("b.mp4")
    private val tracks = TrackInfo(listOf())
    private val audio = AudioInfo(1)
    private val group = SubtitleGroup(listOf("hi"), 0)

    /** What the other side gets on a new player's events when [fire] runs. */
    private fun sent(fire: (VideoPlugin.Entry) -> Unit): Any? {
        val app = start()
        val id = (app.send("video.create", "a.mp4") as List<*>)[0] as Long
        var got: Any? = null
        // The handler keeps the last message only, so each test checks one event.
        app.messenger.otherSide["video.events.$id"] = MessageChannel.Handler { m, _ -> got = m }
        // The handler under video.create is the VideoPlugin, which holds the entries by id.
        fire((app.messenger.handlers["video.create"] as VideoPlugin).playerFor(id))
        return got
    }

    @Test
    fun state() = assertEquals(listOf("state", 1), sent { ApiHandlerAdapter(0, it.player).dispatchEvent(it) })

    @Test
    fun snapshotStatus() = assertEquals(listOf("status", 3), sent { WebApiHandlerAdapter(1, PlaybackSnapshot(3)).dispatchEvent(it) })

    @Test
    fun mediaInfo() = assertEquals(listOf("mediaInfo", info), sent { WebApiHandlerAdapter(2, info).dispatchEvent(it) })

    /**
     * handleReady with a flag set sends events with a null value.
     */
    @Test
    fun events() = assertEquals(listOf("events", null), sent { WebApiHandlerAdapter(0, it.player).handleReady(it, EventFlags(setOf(1))) })

    @Test
    fun snapshot() = assertEquals(listOf("snapshot", 7), sent { PigeonMessageHandler(0, PlayerSnapshot(7)).deliver(it) })

    @Test
    fun deliveredMediaInfo() = assertEquals(listOf("mediaInfo", info), sent { PigeonMessageHandler(1, info).deliver(it) })

    @Test
    fun tracks() = assertEquals(listOf("tracks", tracks), sent { PigeonMessageHandler(2, tracks).deliver(it) })

    @Test
    fun audio() = assertEquals(listOf("audio", audio), sent { WebViewMessageHandler(0, audio).deliver(it) })

    /**
     * The component wraps the entry's own player, so the media info names a.mp4.
     */
    @Test
    fun componentMediaInfo() = assertEquals(
        listOf("mediaInfo", MediaInfo("a.mp4")),
        sent { WebViewMessageHandler(1, PlayerImpl.Component(it.player)).deliver(it) },
    )

    @Test
    fun playbackState() = assertEquals(listOf("state", 4), sent { UnnamedHandler(2, PlaybackState(4)).handleMessage(it) })

    @Test
    fun subtitles() = assertEquals(listOf("subtitles", group), sent { UnnamedHandler(3, group).handleMessage(it) })

    @Test
    fun sampleIndex() {
        // 1500000 at 44100 per 1000000 gives 1.5 × 44100 = 66150; 5000000 would give 220500, held
        // at 99999, one below the second value.
        val adapter = ApiHandlerAdapter(0, StreamMetadata(44100, 100000))
        assertEquals(66150L, adapter.timeToSampleIndex(1500000))
        assertEquals(99999L, adapter.timeToSampleIndex(5000000))
    }

    @Test
    fun cues() {
        val writer = CueTrackWriter(5000000)
        val adapter = WebApiHandlerAdapter(0, writer)
        adapter.accept(TimedCues(4000000, listOf("a"), 1))
        adapter.accept(TimedCues(5000000, listOf("b"), 1))
        // Both accepted cues count as samples, while output holds a single entry timed at 5000000.
        assertEquals(2, writer.samples.size)
        assertEquals(listOf(5000000L), writer.output.map { it.timeUs })
    }

    @Test
    fun candidates() {
        val group = MediaTrackGroup(listOf("a", "b", "c"))
        // Each track of the group becomes a candidate paired with the support value at its index.
        val all = UnnamedHandler(0, TrackChooser.Settings()).createTracks(1, group, intArrayOf(4, 3, 0))
        assertEquals(listOf(0 to 4, 1 to 3, 2 to 0), all.map { it.track to it.support })
    }
}
