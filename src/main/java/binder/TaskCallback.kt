package binder

import android.os.Binder
import android.os.Parcel
import tasks.TaskSource

/** Completes [task] with the value, or the exception, that the remote service sends back. */
class TaskCallback(private val task: TaskSource<Any?>) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        try {
            data.readException()
            task.setResult(data.readValue(javaClass.classLoader))
        } catch (e: Exception) {
            task.setException(e)
        }
        return true
    }
}
