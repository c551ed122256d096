package tasks

/** Work started once an earlier task has succeeded; gets that task's result. */
interface SuccessHandler {
    fun subscribeTopic(topic: Any?): TaskImpl
}
