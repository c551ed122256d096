package tasks

/** Turns a completed task into a value; a failure is thrown. */
interface TaskContinuation {
    fun parseTokenResult(task: TaskResult<*>): Any?
}
