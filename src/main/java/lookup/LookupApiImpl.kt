package lookup

import android.content.Context
import android.location.LocationManager
import locate.Locator

/** Looks positions up in the device's location service, [source]. */
class LookupApiImpl(context: Context) : LookupMessages.LookupApi {
    val source: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The last position the request's provider knows, as latitude and longitude, or null. */
    fun resolve(request: LookupMessages.LookupRequest?): List<Double>? =
        Locator.position(source.getLastKnownLocation(request!!.provider))
}
