package util

import media.EventFlags

/** The engine's listener set: it hands each event to every listener. */
interface ListenerRegistry {
    /** An event that gives itself to one listener. */
    interface Event {
        fun dispatchEvent(listener: Any?)
    }

    /** Given to each listener once a round of changes is done. */
    interface IterationEvent {
        fun handleReady(o: Any?, flags: EventFlags)
    }
}

/** A group of listeners that a message reaches. */
interface ListenerGroup {
    interface Event<T> {
        fun handleMessage(listener: T)
    }
}

/** Takes values one by one. */
interface ValueConsumer {
    fun accept(o: Any?)
}

object MathUtil {
    /** [value] held within [min]..[max]. */
    fun constrain(value: Long, min: Long, max: Long) = maxOf(min, minOf(value, max))
}
