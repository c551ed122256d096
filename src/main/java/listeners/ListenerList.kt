package listeners

/** The engine's list of listeners, each reached by a notification. */
interface ListenerList {
    interface Notification {
        fun deliver(obj: Any?)
    }
}
