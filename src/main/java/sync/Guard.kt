/*
 * Two fun interfaces, each with one method that returns a value.
 */
package sync

interface Guard {
    fun interface Section {
        fun perform(): Any?
    }
}

interface SyncGuard {
    fun interface CriticalSection {
        fun flushQueue(): Any?
    }
}
