package playback

/** A playback state, numbered as the player's currentState. */
class PlaybackState(val value: Int)
