/*
 * Drives store-side handlers with hand-built cursors, tasks, runners and registries, then checks
 * what each leaves in its target. The checks cover dropped-event counts per key and reason, and
 * key/value pairs grouped by id. They also cover a flushed work queue, rescheduled uploads, and
 * runners, registries or hubs recorded in their shared trackers. Each test builds its own objects,
 * and only the trackers are shared between tests.
 */
package store

import android.database.MatrixCursor
import app.channel.*
import jobs.*
import listeners.*
import metrics.DroppedEvent.Reason.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scheduling.*
import tasks.*
import transport.DeliveryContext
import upload.UploadRunner
import unnamed.PigeonMessageHandler as UnnamedHandler

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * Builds a cursor with columns c0, c1 and so on, filling rows from v in chunks of width;
     * rows(2, 2, "a", 3, "a") gives the rows (2, a) and (3, a).
     */
    private fun rows(width: Int, vararg v: Any?) =
        MatrixCursor(Array(width) { "c$it" }).apply { v.toList().chunked(width).forEach { addRow(it) } }

    @Test
    fun droppedCounts() {
        val store = EventStore()
        ApiHandlerAdapter(0, store).apply(rows(2, 2, "a", 3, "a", 1, "b"))
        WebApiHandlerAdapter(0, store).apply(rows(2, 4, "a"))
        // Counts add up per key and reason: a gets 2 + 3 = 5 as too old from the first cursor, b
        // gets 1, and the second handler records a's 4 under max retries.
        assertEquals(mapOf(("a" to MESSAGE_TOO_OLD) to 5, ("b" to MESSAGE_TOO_OLD) to 1, ("a" to MAX_RETRIES_REACHED) to 4), store.dropped)
    }

    @Test
    fun groupedPairs() {
        val groups = HashMap<Long, MutableSet<Any?>>()
        // Rows are (group, key, value), and a null value is kept as a pair of its own.
        PigeonMessageHandler(0, groups).apply(rows(3, 1L, "k", "v", 2L, "k", "w", 1L, "x", null))
        val p = EventStore::StringPair
        assertEquals(mapOf(1L to setOf(p("k", "v"), p("x", null)), 2L to setOf(p("k", "w"))), groups)
    }

    @Test
    fun perform() = assertEquals(7, WebViewMessageHandler(0, StoreTask { 7 }).perform())

    @Test
    fun flushQueue() {
        val runner = UploadRunner()
        val ran = ArrayList<Int>()
        // Both tasks are queued before the flush, which must run them in the order they were
        // submitted.
        for (n in 1..2) runner.workQueue.execute { ran += n }
        ApiHandlerAdapter(0, runner).flushQueue()
        assertEquals(listOf(1, 2), ran)
    }

    @Test
    fun restore() {
        val store = EventStore()
        store.pending[DeliveryContext("a")] = 2
        // Only contexts with a pending count above zero are expected to be rescheduled: a with 2
        // comes back with attempt 1, and b is left out.
        store.pending[DeliveryContext("b")] = 0
        val scheduler = DeviceScheduler()
        UnnamedHandler(0, WorkRestorer(store, scheduler)).execute()
        assertEquals(mapOf(DeliveryContext("a") to 1), scheduler.jobs)
    }

    @Test
    fun onEvent() {
        val failed = TaskSource<Any?>().apply { setException(IllegalStateException("x")) }
        val callback = object : JobRunner.Callback {}
        // A task that is still pending must be accepted without throwing.
        PigeonMessageHandler(0, JobRunner()).onEvent(PendingWork(TaskSource<Any?>()), callback)
        val runner = JobRunner()
        // A failed task's exception must propagate, and the runner still ends up in the shared
        // RunnerList.
        assertThrows(IllegalStateException::class.java) { PigeonMessageHandler(0, runner).onEvent(PendingWork(failed), callback) }
        assertTrue(runner in RunnerList.shared)
    }

    @Test
    fun dispatch() {
        val registry = Registry()
        val task = TaskHandle<Any?>()
        UnnamedHandler(0, registry).dispatch(task, Registry.Entry())
        assertTrue(registry in RegistryTracker.INSTANCE.registries)
        // Dispatching must record the registry in the shared tracker and add exactly one entry to
        // the task.
        assertEquals(1, task.entries.size)
    }

    @Test
    fun registerListener() {
        val hub = ListenerHub()
        val seen = ArrayList<Any?>()
        // The callback records the hub it receives and whether that hub was already tracked, so
        // the hub must be registered before the callback runs.
        ApiHandlerAdapter(0, hub).registerListener(CompletionCallback { seen.addAll(listOf(it, hub in ListenerTracker.DEFAULT.hubs)) }, ListenerHub.Handle())
        assertEquals(listOf(hub, true), seen)
    }
}
