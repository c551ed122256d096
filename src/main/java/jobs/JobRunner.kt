package jobs

/** A job runner; the runners in use join [RunnerList.shared]. */
class JobRunner {
    interface Callback

    companion object {
        /** Job ids by group name. */
        val ID_GROUPS = HashMap<String, MutableSet<Int>>()
    }
}

object RunnerList {
    val shared = ArrayList<JobRunner>()
}

interface JobGate {
    fun interface Listener {
        fun onEvent(message: Any?, callback: JobRunner.Callback)
    }
}
