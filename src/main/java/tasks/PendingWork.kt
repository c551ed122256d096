package tasks

import listeners.Registry

/** Work whose outcome [task] carries; [check] throws its failure. */
class PendingWork(val task: TaskSource<*>) {
    fun check() {
        task.exception?.let { throw it }
    }
}

/** A task that registry entries attach to. */
class TaskHandle<T> : TaskSource<T>() {
    val entries = ArrayList<Registry.Entry>()

    fun attach(entry: Registry.Entry) {
        entries.add(entry)
    }
}

fun interface CompletionCallback {
    fun onComplete(value: Any?)
}
