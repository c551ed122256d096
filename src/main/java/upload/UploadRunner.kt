package upload

import java.util.concurrent.Executor

/** The uploader; its work waits in [workQueue]. */
class UploadRunner {
    val workQueue = WorkQueue()

    /** Keeps the work it is given until [drain] runs it, oldest first. */
    class WorkQueue : Executor {
        private val work = ArrayDeque<Runnable>()

        override fun execute(command: Runnable) {
            work.add(command)
        }

        fun drain() {
            while (work.isNotEmpty()) work.removeFirst().run()
        }
    }
}
