/*
 * Turns a throwable into the error list that ErrorLists.wrapError builds.
 */
package unnamed

import errors.ErrorLists

object ToggleErrors {
    @JvmStatic
    fun wrap(e: Throwable): List<Any?> = ErrorLists.wrapError(e)
}
