package runners

import appservices.ServiceApp
import firebasecore.CorePlugin
import tasks.TaskSource

/** Kind 7 initializes the core of the plugin [arg]; kind 11 deletes the app named [arg]. */
class KindRunnable(val arg: Any?, val kind: Int, val task: TaskSource<*>) : Runnable {
    override fun run() = complete(task) {
        when (kind) {
            7 -> (arg as CorePlugin).initializeCore()
            else -> {
                ServiceApp.getInstance(arg as String?).delete()
                null
            }
        }
    }
}

/** Completes [task] with what [work] returns, or with what it throws. */
@Suppress("UNCHECKED_CAST")
fun complete(task: TaskSource<*>, work: () -> Any?) {
    val t = task as TaskSource<Any?>
    val value = try {
        work()
    } catch (e: Exception) {
        return t.setException(e)
    }
    t.setResult(value)
}
