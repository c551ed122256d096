package subtitles

/** The cues shown at [timeUs]. */
class SubtitleGroup(val cues: List<String>, val timeUs: Long)
