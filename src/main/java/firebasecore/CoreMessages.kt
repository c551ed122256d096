package firebasecore

import errors.ErrorLists
import messaging.Reply

/** What the app's other side asks of the app core. */
object CoreMessages {
    interface HostApi {
        /** Replies [wrapped] with a success's value put first, or the error list of a failure. */
        class ReplyResult(val wrapped: ArrayList<Any?>, val reply: Reply) {
            fun success(value: Any?) {
                wrapped.add(0, value)
                reply.reply(wrapped)
            }

            fun error(t: Throwable) = reply.reply(ErrorLists.wrapError(t))
        }
    }

    data class AppOptions(val apiKey: String?, val appId: String?, val projectId: String?)
}
