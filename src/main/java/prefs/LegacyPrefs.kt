package prefs

import android.content.Context
import android.content.SharedPreferences

class LegacyPrefs(context: Context) : PrefsMessages.PrefsApi {
    val preferences: SharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun handleList(key: String?, values: List<Any?>?): Boolean =
        preferences.edit().putString(key, PrefsStore.encode(values!!)).commit()

    fun handlePair(key: String?, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    /** Entries whose keys start with [prefix] and, given an [allowList], stand in it; doubles and lists decoded. */
    fun query(prefix: String?, allowList: List<String>?): Map<String, Any?> =
        preferences.all.filterKeys { it.startsWith(prefix!!) && (allowList == null || it in allowList) }.mapValues { (_, v) ->
            when {
                v !is String -> v
                v.startsWith(DOUBLE_PREFIX) -> v.substring(DOUBLE_PREFIX.length).toDouble()
                v.startsWith(PrefsStore.LIST_PREFIX) -> PrefsStore.decode(v)
                else -> v
            }
        }

    private companion object {
        /** The prefix that a stored double carries (UPMH:12), kept as written. */
        const val DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu"
    }
}
