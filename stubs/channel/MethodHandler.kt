// Stand-in for the app engine's method channel: calls toward the app's other side, and results back to it.
package channel

import messaging.Messenger
import messaging.Reply

/** Invokes a method on the app's other side over the channel [name]. */
class MethodHandler(val messenger: Messenger, val name: String) {
    /** The answer to a method call; an error is replied to the caller as [code, message, details]. */
    fun interface Result {
        fun error(code: String?, message: String?, details: Any?)
    }

    /** Answers a call from the other side through its [reply]. */
    class ReplyResult(val reply: Reply) : Result {
        override fun error(code: String?, message: String?, details: Any?) = reply.reply(arrayListOf(code, message, details))
    }

    /** Sends [method] with [arguments]; a three-item answer is an error handed to [result]. */
    fun invoke(method: String, arguments: Any?, result: Result?) =
        messenger.sendToOtherSide(name, arrayListOf(method, arguments)) {
            if (it is List<*> && it.size == 3) result?.error(it[0] as String?, it[1] as String?, it[2])
        }
}
