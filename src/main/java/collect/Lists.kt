/*
 * Wraps one value as a reply list through ReplyLists.of.
 */
package collect

import results.ReplyLists

object Lists {
    @JvmStatic
    fun wrap(value: Any?): List<Any?> = ReplyLists.of(value)
}
