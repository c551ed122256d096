/*
 * Delegates wrapError to ErrorLists and returns the result typed as a read-only List.
 */
package storeutil

import errors.ErrorLists

object StoreErrors {
    @JvmStatic
    fun wrapError(t: Throwable): List<Any?> = ErrorLists.wrapError(t)
}
