/*
 * Opens the private preferences file named measurement.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

class Storage(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE)
}
