package messaging

import android.content.Context
import tasks.TaskImpl

/** Topic operations waiting for the push server, kept in order in the app's preferences. */
class TopicStore(context: Context, val client: RegistrationClient) {
    private val prefs = context.getSharedPreferences("topic_operations", Context.MODE_PRIVATE)
    private val tasks = HashMap<String, MutableList<TaskImpl>>()

    private fun queue() = prefs.getString(QUEUE, "")!!.split(",").filter { it.isNotEmpty() }

    private fun save(queue: List<String>) = prefs.edit().putString(QUEUE, queue.joinToString(",")).apply()

    /** Queues [operation]; its task completes once the server has taken it. */
    @Synchronized
    fun enqueue(operation: TopicOperation): TaskImpl {
        save(queue() + operation.serialized)
        return TaskImpl().also { tasks.getOrPut(operation.serialized) { ArrayList() }.add(it) }
    }

    /** Sends the pending operations to the server in order, each dropped and its tasks completed once taken. */
    @Synchronized
    fun sync() {
        val token = client.token()
        for (entry in queue()) {
            val (op, topic) = entry.split("!", limit = 2)
            client.server.update(token, op == "S", topic)
            save(queue().drop(1))
            tasks.remove(entry)?.forEach { it.setResult(null) }
        }
    }

    private companion object {
        const val QUEUE = "queue"
    }
}
