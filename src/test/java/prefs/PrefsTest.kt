/*
 * Exercises the preference and path channels by sending messages through the app's messenger. Each
 * send returns a list that holds the reply, and a failed call's reply starts with the exception's
 * simple name. Legacy writes are read back through prefix and allow-list filters, async writes
 * land in named SharedPreferences files, and two path channels return app folders.
 */
package prefs

import app.send
import app.start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    @Test
    fun legacyValuesReadBackByPrefixAndAllowList() {
        val a = start()
        assertEquals(listOf(true), a.send("prefs.setBool", "p.b", true))
        assertEquals(listOf(true), a.send("prefs.setDouble", "p.d", 0.5))
        assertEquals(listOf(true), a.send("prefs.setString", "p.s", "x"))
        assertEquals(listOf(true), a.send("prefs.setStringList", "p.l", listOf("a", "b")))
        // This key lies outside the p. prefix, so it must not appear in either read.
        a.send("prefs.setString", "q.s", "y")
        val all = mapOf("p.b" to true, "p.d" to 0.5, "p.s" to "x", "p.l" to listOf("a", "b"))
        // A null allow list keeps every key that has the prefix.
        assertEquals(listOf(all), a.send("prefs.getAll", "p.", null))
        // With an allow list, a key must both start with the prefix and be listed: q.s is listed
        // but lacks the prefix, so only p.d is left.
        assertEquals(listOf(mapOf("p.d" to 0.5)), a.send("prefs.getAll", "p.", listOf("p.d", "q.s")))
    }

    @Test
    fun nullFlagOrDoubleIsErrorReply() {
        val a = start()
        for (channel in listOf("prefs.setBool", "prefs.setDouble")) {
            // A null value for a flag or a double is expected to fail with NullPointerException
            // instead of being stored.
            assertEquals("NullPointerException", (a.send(channel, "k", null) as List<*>)[0])
        }
    }

    @Test
    fun asyncWritesLandInNamedStore() {
        val a = start()
        // Async writes reply null on success, and StoreOptions names the preferences file that
        // takes the value.
        assertEquals(listOf(null), a.send("prefs.async.setLong", "n", 5L, StoreOptions("one")))
        assertEquals(listOf(null), a.send("prefs.async.setStringList", "l", listOf("a"), StoreOptions("two")))
        assertEquals(5L, a.getSharedPreferences("one", 0).getLong("n", 0))
        // String lists are stored encoded as one string, so PrefsStore.decode is needed to read
        // them back.
        assertEquals(listOf("a"), PrefsStore.decode(a.getSharedPreferences("two", 0).getString("l", null)!!))
    }

    @Test
    fun folders() {
        val a = start()
        assertEquals(listOf(a.filesDir.path), a.send("paths.filesDir"))
        assertEquals(listOf(a.getExternalFilesDir(null)!!.absolutePath), a.send("paths.externalFilesDir"))
    }
}
