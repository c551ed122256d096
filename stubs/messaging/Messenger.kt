// Stand-in for the app engine's messenger: the bridge between this side's handlers and the app's other side.
package messaging

/**
 * Holds this side's handlers by channel name, and the other side's handlers in [otherSide]. A message
 * for a channel with no handler is answered with null, as the engine does.
 */
class Messenger {
    val handlers = HashMap<String, MessageChannel.Handler>()
    val otherSide = HashMap<String, MessageChannel.Handler>()

    /** Delivers a message from the app's other side to the handler on [channel]. */
    fun send(channel: String, message: Any?, reply: Reply) =
        handlers[channel]?.handleMessage(message, reply) ?: reply.reply(null)

    /** Delivers a message from this side to the other side's handler on [channel]. */
    fun sendToOtherSide(channel: String, message: Any?, reply: Reply) =
        otherSide[channel]?.handleMessage(message, reply) ?: reply.reply(null)
}
