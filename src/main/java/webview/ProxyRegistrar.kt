package webview

import java.lang.ref.WeakReference
import java.util.WeakHashMap
import messaging.Messenger

/** Holds what the web view proxies share: the [messenger] to the other side and the instances by identifier. */
class ProxyRegistrar(val messenger: Messenger) {
    val token = Any()
    val instanceManager = InstanceManager(token)
}

/**
 * Keeps each instance the other side names by identifier, strongly until [release] and weakly after,
 * with the identifier of each instance.
 */
class InstanceManager(private val token: Any) {
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    val identifiers = WeakHashMap<Any, Long>()
    val strongInstances = HashMap<Long, Any>()
    val weakReferencesToIdentifiers = HashMap<WeakReference<Any>, Long>()

    fun addInstance(id: Long, obj: Any) {
        val ref = WeakReference(obj)
        weakInstances[id] = ref
        identifiers[obj] = id
        strongInstances[id] = obj
        weakReferencesToIdentifiers[ref] = id
    }

    /** Drops the strong hold on [id]; only the holder of the manager's [token] may. */
    fun release(id: Long, token: Any) {
        check(token === this.token) { "Not this manager's token" }
        strongInstances.remove(id)
    }
}
