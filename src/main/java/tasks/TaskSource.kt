package tasks

/** Work's outcome, read once it is complete. */
interface TaskResult<T> {
    /** The result; a failure of [type] is thrown as it is, any other inside an IllegalStateException. */
    fun <X : Throwable> resultOrThrow(type: Class<X>): T
}

/**
 * A task that completes once, with a result or a failure. Each listener runs once, on the completing
 * thread, or at once when added after completion.
 */
open class TaskSource<T> : TaskResult<T> {
    private val listeners = ArrayList<(TaskSource<T>) -> Unit>()
    var isComplete = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set

    fun setResult(value: T) = complete(value, null)

    fun setException(e: Exception) = complete(null, e)

    fun addListener(listener: (TaskSource<T>) -> Unit) {
        synchronized(this) { if (!isComplete) return run { listeners.add(listener) } }
        listener(this)
    }

    private fun complete(value: T?, e: Exception?) {
        val waiting = synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            result = value
            exception = e
            isComplete = true
            ArrayList(listeners).also { listeners.clear() }
        }
        waiting.forEach { it(this) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <X : Throwable> resultOrThrow(type: Class<X>): T {
        val e = exception ?: return result as T
        throw if (type.isInstance(e)) e else IllegalStateException(e)
    }
}

/** A task with no typed result, as the push messaging's operations return. */
class TaskImpl : TaskSource<Any?>()
