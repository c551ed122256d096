package extractor

/** Seeks by halving a stream's range. */
interface BinarySearch {
    /** Turns a seek time into the value that the search looks for. */
    interface TimeConverter {
        fun timeToSampleIndex(timeUs: Long): Long
    }
}

/** A stream's sample rate (Hz) and its length in samples. */
class StreamMetadata(val sampleRate: Int, val totalSamples: Long)
