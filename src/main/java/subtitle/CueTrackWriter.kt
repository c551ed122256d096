package subtitle

import android.os.Parcel

/** Cues shown from [startTimeUs] for [durationUs]. */
class TimedCues(val startTimeUs: Long, val cues: List<String>, val durationUs: Long)

/** Turns cues into sample bytes. */
object CueSerializer {
    fun encode(durationUs: Long, cues: List<String>): ByteArray = Parcel.obtain().run {
        writeLong(durationUs)
        writeStringList(cues)
        marshall().also { recycle() }
    }
}

/** Holds a track's cue [samples] and the ones written to its [output]; -9223372036854775807 is an unset start. */
class CueTrackWriter(val outputStartTimeUs: Long) {
    val samples = ArrayList<Sample>()
    val output = ArrayList<Sample>()

    fun writeSample(sample: Sample) {
        output.add(sample)
    }

    class Sample(val timeUs: Long, val data: ByteArray)
}
