/*
 * A fun interface whose execute returns T; it is separate from sync.SyncGuard.
 */
package synchronization

interface SyncGuard {
    fun interface Block<T> {
        fun execute(): T
    }
}
