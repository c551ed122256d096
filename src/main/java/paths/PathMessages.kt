/*
 * Groups the path API type with a wrapError that delegates to ErrorLists.
 */
package paths

import errors.ErrorLists

object PathMessages {
    interface PathApi

    @JvmStatic
    fun wrapError(t: Throwable): ArrayList<Any?> = ErrorLists.wrapError(t)
}
