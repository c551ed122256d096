package video

import errors.ErrorLists

/** The video channels' messages. */
object VideoMessages {
    /** What the video channels ask of the plugin. */
    interface VideoApi

    fun wrapError(t: Throwable) = ErrorLists.wrapError(t)
}
