package trackselection

import collections.ImmutableSequence
import media.MediaTrackGroup

/** Picks the tracks that the renderers play. */
object TrackChooser {
    /** The choices that a track selection follows. */
    class Settings

    /** A track that a renderer might play. */
    interface Candidate {
        /** Makes the candidates of one renderer's track group. */
        interface Factory<T> {
            fun createTracks(rendererIndex: Int, trackGroup: MediaTrackGroup, formatSupport: IntArray): ImmutableSequence<T>
        }
    }

    /** [track] of [group] on renderer [renderer], with [support] for its format. */
    class RendererCandidate(val renderer: Int, val group: MediaTrackGroup, val track: Int, val settings: Settings, val support: Int) :
        Candidate
}
