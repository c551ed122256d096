package firebasecore

import android.content.Context
import appservices.ServiceApp
import appservices.ServiceOptions
import tasks.TaskSource

/** The app core: named apps of the app-services SDK, described to the other side as name and options. */
class CorePlugin(val context: Context) : CoreMessages.HostApi {
    fun describe(app: ServiceApp): List<Any?> =
        app.options.run { arrayListOf(app.name, CoreMessages.AppOptions(apiKey, appId, projectId)) }

    fun initializeApp(name: String, options: CoreMessages.AppOptions): List<Any?> =
        describe(ServiceApp.initialize(options.run { ServiceOptions(apiKey, appId, projectId) }, name))

    /** Every app, after the default one is made from the app's own options when none exists yet. */
    fun initializeCore(): List<Any?> {
        ServiceApp.initialize(context)
        return ServiceApp.getApps().map(::describe)
    }

    companion object {
        /** Replies through [result] once [task] completes. */
        @JvmStatic
        fun deliverResult(task: TaskSource<*>, result: CoreMessages.HostApi.ReplyResult) = task.addListener {
            val e = it.exception
            if (e == null) result.success(it.result) else result.error(e)
        }
    }
}
