/*
 * Checks a permission for the current process by its pid and uid.
 */
package contentcompat

import android.content.Context
import android.os.Process

object ContextPermissions {
    @JvmStatic
    fun checkPermission(context: Context, name: String): Int = context.checkPermission(name, Process.myPid(), Process.myUid())
}
