package jobs

/** A job runner; the runners in use join [RunnerList.shared]. */
class JobRunner {
    interface Callback
}

object RunnerList {
    val shared = ArrayList<JobRunner>()
}

interface JobGate {
    fun interface Listener {
        fun onEvent(message: Any?, callback: JobRunner.Callback)
    }
}
