// Stand-in for the app-services SDK: named apps, each with its options and a data-collection flag.
package appservices

import android.content.Context

data class ServiceOptions(val apiKey: String?, val appId: String?, val projectId: String?)

class ServiceApp private constructor(val name: String, val options: ServiceOptions) {
    /** Null until set: the SDK's default then applies. */
    @Volatile
    var dataCollectionEnabled: Boolean? = null

    fun delete() = synchronized(apps) { apps.remove(name) }

    companion object {
        const val DEFAULT = "[DEFAULT]"
        private val apps = LinkedHashMap<String, ServiceApp>()

        fun initialize(options: ServiceOptions, name: String): ServiceApp = synchronized(apps) {
            check(name !in apps) { "App $name already exists" }
            ServiceApp(name, options).also { apps[name] = it }
        }

        /** The default app, made from the app's own package when there is none yet. */
        fun initialize(context: Context): ServiceApp = synchronized(apps) {
            apps[DEFAULT] ?: initialize(ServiceOptions(null, context.packageName, context.packageName), DEFAULT)
        }

        fun getInstance(name: String?): ServiceApp =
            synchronized(apps) { apps[name] } ?: throw IllegalStateException("App $name doesn't exist")

        fun getApps(): List<ServiceApp> = synchronized(apps) { apps.values.toList() }
    }
}
