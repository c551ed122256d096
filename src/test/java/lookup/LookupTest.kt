/*
 * Checks that lookup.resolve answers the named provider's last known location as latitude and
 * longitude, null for a provider that has none, and an error for a null request. With network
 * known at time 1 and gps at time 5, lookup.source answers the gps location.
 */
package lookup

import android.location.Location
import android.location.LocationManager
import app.MainActivity
import app.send
import app.start
import lookup.LookupMessages.LookupRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LookupTest {
    /**
     * Only latitude and time are set, so longitude reads 0.0 in every answer.
     */
    private fun MainActivity.known(provider: String, at: Double, time: Long) =
        shadowOf(applicationContext.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(provider, Location(provider).also { it.latitude = at; it.time = time })

    @Test
    fun resolve() {
        val app = start()
        app.known("network", 3.0, 1)
        assertEquals(listOf(listOf(3.0, 0.0)), app.send("lookup.resolve", LookupRequest("network")))
        assertEquals(listOf(null), app.send("lookup.resolve", LookupRequest("gps")))
        // A null request replies with an error list naming NullPointerException.
        assertEquals("NullPointerException", (app.send("lookup.resolve", null) as List<*>)[0])
    }

    @Test
    fun source() {
        val app = start()
        app.known("network", 3.0, 1)
        app.known("gps", 2.0, 5)
        assertEquals(listOf(listOf(2.0, 0.0)), app.send("lookup.source"))
    }
}
