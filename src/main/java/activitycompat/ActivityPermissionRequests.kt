/*
 * Forwards permission names and a request code to Activity.requestPermissions.
 */
package activitycompat

import android.app.Activity

object ActivityPermissionRequests {
    @JvmStatic
    fun request(activity: Activity, names: Array<String>, code: Int) = activity.requestPermissions(names, code)
}
