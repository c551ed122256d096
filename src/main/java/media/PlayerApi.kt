package media

import player.AudioInfo
import player.TrackInfo
import subtitles.SubtitleGroup

/** The media engine's player, as its listeners see it. */
interface PlayerApi {
    /** Told of each change of a player. */
    interface Listener {
        fun onStateChanged(state: Int)

        fun onSnapshotChanged(status: Int)

        fun onMediaInfo(info: MediaInfo)

        fun onEvents()

        fun onSnapshot(data: Any?)

        fun onTrackInfo(info: TrackInfo)

        fun onAudioInfo(info: AudioInfo)

        fun onSubtitleGroup(group: SubtitleGroup)
    }
}

/** What is known of a media item. */
data class MediaInfo(val uri: String)

/** The kinds of change that one onEvents call sums up. */
class EventFlags(val flags: Set<Int>)

/** The tracks of one kind that a media item offers, by their formats. */
class MediaTrackGroup(val formats: List<String>) {
    val length get() = formats.size
}
