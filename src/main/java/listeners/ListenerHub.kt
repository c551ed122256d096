/*
 * ListenerTracker keeps hubs in attach order, DEFAULT is one shared tracker, and Binder registers
 * a listener under a hub handle.
 */
package listeners

class ListenerHub {
    class Handle
}

class ListenerTracker {
    val hubs = ArrayList<ListenerHub>()

    fun attach(hub: ListenerHub) {
        hubs.add(hub)
    }

    companion object {
        val DEFAULT = ListenerTracker()
    }
}

interface HubRegistration {
    fun interface Binder {
        fun registerListener(o: Any?, handler: ListenerHub.Handle)
    }
}
