/*
 * Gives the reasons an event is dropped: it is too old, or its retries ran out.
 */
package metrics

interface DroppedEvent {
    enum class Reason { MESSAGE_TOO_OLD, MAX_RETRIES_REACHED }
}
