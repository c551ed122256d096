// Stand-in for the media engine's player: a playlist of media URIs with a current item, a volume and a state.
package app.channel

import media.MediaInfo
import media.PlayerApi

/** Plays [uri] first; it is used only on the thread that made it. */
class PlayerImpl(uri: String) {
    private val thread = Thread.currentThread()
    val items = arrayListOf(uri)
    var currentItem = 0
    @JvmField var volume = 1f
    var released = false

    /** The engine's playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    var currentState = 1
    val mediaInfo get() = MediaInfo(items[currentItem])

    val order = Order()
    private val listeners = arrayListOf<PlayerApi.Listener>()

    fun verifyThread() = check(Thread.currentThread() == thread) { "Player is accessed on the wrong thread" }

    fun currentItemIndex() = currentItem

    fun addListener(listener: PlayerApi.Listener) = listeners.add(listener)

    /**
     * Moves to item [index] and tells each listener of its media info; -1 (no such item) stays.
     * [command] and [flag] only tag the call.
     */
    fun seekToItem(index: Int, command: Int, flag: Boolean) {
        if (index == -1) return
        currentItem = index
        listeners.forEach { WebViewMessageHandler(1, Component(this)).deliver(it) }
    }

    fun setVolume(volume: Float) {
        this.volume = volume
    }

    fun release() {
        released = true
    }

    /** The play order: the playlist's own, as this player never shuffles ([shuffled] changes nothing). */
    inner class Order {
        /** The item after [index], or -1 past the end. */
        fun nextIndex(index: Int, shuffled: Boolean) = if (index + 1 < items.size) index + 1 else -1
    }

    /** Takes the engine's inner callbacks for [player]. */
    class Component(val player: PlayerImpl)
}

/** The playback status at one moment. */
class PlaybackSnapshot(val status: Int)

/** The player's state at one moment. */
class PlayerSnapshot(val data: Any?)
