// Stand-in for the app engine's message channels: a named channel on a [Messenger].
package messaging

/** A named channel on [messenger]; its handler answers the messages that the app's other side sends on [name]. */
class MessageChannel(val messenger: Messenger, val name: String) {
    fun interface Handler {
        fun handleMessage(message: Any?, reply: Reply)
    }

    fun setMessageHandler(handler: Handler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }
}

/** Takes the one answer to a message. */
fun interface Reply {
    fun reply(reply: Any?)
}
