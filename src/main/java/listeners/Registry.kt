/*
 * RegistryTracker keeps registries in registration order, INSTANCE is one shared tracker, and
 * Callback dispatches a value together with an entry.
 */
package listeners

class Registry {
    class Entry
}

class RegistryTracker {
    val registries = ArrayList<Registry>()

    fun register(registry: Registry) {
        registries.add(registry)
    }

    companion object {
        val INSTANCE = RegistryTracker()
    }
}

interface Dispatcher {
    fun interface Callback<T> {
        fun dispatch(value: T, entry: Registry.Entry)
    }
}
