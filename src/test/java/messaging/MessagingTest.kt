package messaging

import android.os.Bundle
import app.channel.ApiHandlerAdapter
import app.channel.WebViewMessageHandler
import app.start
import channel.MethodHandler
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pushserver.PushServer
import tasks.TaskImpl

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    @Test
    fun subscribeReachesServer() {
        val server = PushServer()
        val store = TopicStore(RuntimeEnvironment.getApplication(), RegistrationClient(server, null))
        assertTrue(ApiHandlerAdapter(0, "news").subscribeTopic(store).isComplete)
        assertEquals(setOf("news"), server.topics.values.single())
    }

    @Test
    fun parseTokenResultBranches() {
        val handler = ApiHandlerAdapter(0, RegistrationClient(PushServer(), null))
        val parse = { b: Bundle? -> handler.parseTokenResult(TaskImpl().apply { setResult(b) }) }
        fun bundle(key: String, value: String) = Bundle().apply { putString(key, value) }
        assertEquals("t", parse(bundle("registration_id", "t")))
        assertEquals("u", parse(bundle("unregistered", "u")))
        for ((b, error) in listOf(
            bundle("error", "RST") to "INSTANCE_ID_RESET", bundle("error", "X") to "X",
            null to "SERVICE_NOT_AVAILABLE", Bundle() to "SERVICE_NOT_AVAILABLE"
        )) assertEquals(error, assertThrows(IOException::class.java) { parse(b) }.message)
    }

    @Test
    fun refreshedTokenReachesOtherSide() {
        val app = start()
        val calls = ArrayList<Any?>()
        app.messenger.otherSide["messaging"] = MessageChannel.Handler { m, _ -> calls.add(m) }
        WebViewMessageHandler(0, app.bridge).onValue("tok")
        assertEquals(listOf(listOf("Messaging#onTokenRefresh", "tok")), calls)
    }

    @Test
    fun reportedErrorReachesOtherSide() {
        var reply: Any? = null
        ApiHandlerAdapter(0, MethodHandler.ReplyResult { reply = it }).reportError("c", "m")
        assertEquals(listOf("c", "m", null), reply)
    }
}
