package locate

import android.location.Location
import android.location.LocationManager

object Locator {
    /** The newest position that an enabled provider of [source] knows, or null. */
    fun find(source: LocationManager): List<Double>? =
        position(source.getProviders(true).mapNotNull { source.getLastKnownLocation(it) }.maxByOrNull { it.time })

    /** [location] as latitude and longitude. */
    fun position(location: Location?): List<Double>? = location?.let { listOf(it.latitude, it.longitude) }
}
