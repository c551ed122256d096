package runners

import appservices.ServiceApp
import tasks.TaskSource

/** Kind 1: sets automatic data collection of the app [appName] to [enabled]. */
class AppSettingRunnable(val appName: String?, val enabled: Boolean?, val task: TaskSource<*>, val kind: Int) : Runnable {
    override fun run() = complete(task) {
        ServiceApp.getInstance(appName).dataCollectionEnabled = enabled
        null
    }
}
