package lookup

import errors.ErrorLists

object LookupMessages {
    interface LookupApi

    /** Asks for the last position that [provider] knows. */
    data class LookupRequest(val provider: String)

    @JvmStatic
    fun wrapError(t: Throwable): ArrayList<Any?> = ErrorLists.wrapError(t)
}
