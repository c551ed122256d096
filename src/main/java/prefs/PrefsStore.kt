/*
 * Writes longs and string lists to the private preferences file that StoreOptions names, using
 * apply, which does not wait. encode and decode also serve LegacyPrefs.
 */
package prefs

import android.content.Context
import org.json.JSONArray

class PrefsStore(private val context: Context) {
    private fun store(options: StoreOptions) = context.getSharedPreferences(options.fileName, Context.MODE_PRIVATE)

    fun putLong(key: String, value: Long, options: StoreOptions) {
        store(options).edit().putLong(key, value).apply()
    }

    fun putStringList(key: String, values: List<String>, options: StoreOptions) {
        store(options).edit().putString(key, encode(values)).apply()
    }

    /** A list is stored as [LIST_PREFIX] followed by its JSON array. */
    companion object {
        const val LIST_PREFIX = "[list]"

        /**
         * For example, ["a", "b"] is stored as [list]["a","b"], and an empty list is stored as
         * [list][].
         */
        fun encode(values: List<Any?>): String = LIST_PREFIX + JSONArray(values)

        /**
         * The prefix is removed only if it is present; text that is not a JSON array makes
         * JSONArray throw JSONException.
         */
        fun decode(value: String): List<String> =
            JSONArray(value.removePrefix(LIST_PREFIX)).let { a -> List(a.length()) { a.getString(it) } }
    }
}
