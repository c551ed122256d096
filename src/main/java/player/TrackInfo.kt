package player

import media.MediaTrackGroup

/** The track groups of the current media. */
class TrackInfo(val groups: List<MediaTrackGroup>)

/** How the player's audio is used, as android.media.AudioAttributes numbers it. */
class AudioInfo(val usage: Int)
