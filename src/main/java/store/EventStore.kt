package store

import metrics.DroppedEvent
import transport.DeliveryContext

/** Keeps the count of events waiting per delivery context and of events dropped per log source and reason. */
class EventStore {
    val pending = LinkedHashMap<DeliveryContext, Int>()
    val dropped = HashMap<Pair<String?, DroppedEvent.Reason>, Int>()

    /** A query that reads the rows of a cursor ([db]). */
    fun interface Query {
        fun apply(db: Any?): Any?
    }

    data class StringPair(val a: String?, val b: String?)

    fun recordDropped(count: Int, reason: DroppedEvent.Reason, logSource: String?) {
        dropped.merge(logSource to reason, count) { old, new -> old + new }
    }

    /** The contexts that have events waiting. */
    fun loadActiveContexts(): Set<DeliveryContext> = pending.filterValues { it > 0 }.keys
}

/** Work done on the store; [execute] gives its result. */
fun interface StoreTask {
    fun execute(): Any?
}
