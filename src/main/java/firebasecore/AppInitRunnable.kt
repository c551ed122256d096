package firebasecore

import runners.complete
import tasks.TaskSource

/** Initializes the app [appName] with [options] and completes [task] with its description. */
class AppInitRunnable(
    val plugin: CorePlugin,
    val options: CoreMessages.AppOptions?,
    val appName: String?,
    val task: TaskSource<*>
) : Runnable {
    override fun run() = complete(task) { plugin.initializeApp(appName!!, options!!) }
}
