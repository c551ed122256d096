package listeners

class Registry {
    class Entry

    companion object {
        /** Registries by group name. */
        val GROUPS = HashMap<String, Registry>()
    }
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
