/*
 * Implements the path API over an app context and adds no members.
 */
package paths

import android.content.Context

class PathApiImpl(val context: Context) : PathMessages.PathApi
