package video

import app.channel.PlayerImpl
import media.MediaInfo
import media.PlayerApi
import messaging.MessageChannel
import messaging.Messenger
import messaging.Reply
import player.AudioInfo
import player.TrackInfo
import subtitles.SubtitleGroup
import textures.TextureRegistry

/**
 * The video players by id. A message [uri] (on "video.create") makes a player for that media with a
 * surface from [textures] and is answered [id]; each player's events go to the other side on
 * "video.events.<id>" as [event, value].
 */
class VideoPlugin(val messenger: Messenger, val textures: TextureRegistry) : VideoMessages.VideoApi, MessageChannel.Handler {
    val players = HashMap<Long, Entry>()

    /** The player under [id]; an unknown id throws. */
    fun playerFor(id: Long) = players[id] ?: throw IllegalArgumentException("No player with id $id")

    override fun handleMessage(message: Any?, reply: Reply) {
        val surfaceProducer = textures.createSurfaceProducer()
        val entry = Entry(surfaceProducer.id, PlayerImpl((message as List<*>)[0] as String), surfaceProducer)
        surfaceProducer.setCallback(entry)
        entry.player.addListener(entry)
        players[entry.id] = entry
        reply.reply(arrayListOf<Any?>(entry.id))
    }

    /** Told of its player's surface. */
    interface Callback

    /** A player with its surface; it sends each of the player's events to the other side. */
    inner class Entry(val id: Long, val player: PlayerImpl, val surfaceProducer: TextureRegistry.SurfaceProducer) :
        PlayerApi.Listener, Callback {
        private fun send(event: String, value: Any?) = messenger.sendToOtherSide("video.events.$id", arrayListOf(event, value)) {}

        override fun onStateChanged(state: Int) = send("state", state)

        override fun onSnapshotChanged(status: Int) = send("status", status)

        override fun onMediaInfo(info: MediaInfo) = send("mediaInfo", info)

        override fun onEvents() = send("events", null)

        override fun onSnapshot(data: Any?) = send("snapshot", data)

        override fun onTrackInfo(info: TrackInfo) = send("tracks", info)

        override fun onAudioInfo(info: AudioInfo) = send("audio", info)

        override fun onSubtitleGroup(group: SubtitleGroup) = send("subtitles", group)
    }
}
