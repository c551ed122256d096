package stream

/** Reads a media stream. */
interface StreamReader {
    /** Told of what a stream reader finds. */
    interface Callback
}
