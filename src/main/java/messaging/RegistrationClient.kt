package messaging

import app.channel.ApiHandlerAdapter
import observers.ValueObserver
import pushserver.PushServer
import tasks.TaskImpl

/** Gets this app's token from the push [server], and tells [observer] each new one. */
class RegistrationClient(val server: PushServer, val observer: ValueObserver?) {
    private var token: String? = null

    /** The token, registering first when there is none; the server's answer is read by the response continuation. */
    @Synchronized
    fun token(): String = token ?: (ApiHandlerAdapter(0, this).parseTokenResult(TaskImpl().apply {
        setResult(server.register())
    }) as String).also {
        token = it
        observer?.onValue(it)
    }
}
