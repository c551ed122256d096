/*
 * Groups the prefs API type with a wrapError that delegates to ErrorLists.
 */
package prefs

import errors.ErrorLists

object PrefsMessages {
    interface PrefsApi

    @JvmStatic
    fun wrapError(t: Throwable): ArrayList<Any?> = ErrorLists.wrapError(t)
}
