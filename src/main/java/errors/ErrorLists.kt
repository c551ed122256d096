package errors

import android.util.Log

/** Builds the error reply that the app's other side reads: code, message and details. */
object ErrorLists {
    /** A failure with a code of its own, replied as that code, its message and details. */
    open class CodedError(val code: String, message: String?, val details: Any? = null) : RuntimeException(message)

    @JvmStatic
    fun wrapError(t: Throwable): ArrayList<Any?> =
        if (t is CodedError) arrayListOf(t.code, t.message, t.details)
        else arrayListOf(t.javaClass.simpleName, t.toString(), "Cause: " + t.cause + ", Stacktrace: " + Log.getStackTraceString(t))
}
