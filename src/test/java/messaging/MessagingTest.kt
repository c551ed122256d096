/*
 * Checks the messaging bridge under Robolectric with a fresh app or handler in each test.
 * Subscribing to topics must reach the push server under a single token and announce that token to
 * the app's other side. A registration bundle must become a token or an IOException with a fixed
 * message. A reported error must reach the other side as a three-item reply.
 */
package messaging

import android.os.Bundle
import app.channel.ApiHandlerAdapter
import app.start
import channel.MethodHandler
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pushserver.PushServer
import tasks.TaskImpl

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    @Test
    fun subscribeReachesServerAndTokenOtherSide() {
        val app = start()
        val calls = ArrayList<Any?>()
        // Records each message the other side would receive on the messaging channel, so the token
        // refresh can be counted.
        app.messenger.otherSide["messaging"] = MessageChannel.Handler { m, _ -> calls.add(m) }
        // The first subscription must already be complete when it returns, and the second must
        // reuse the token it got.
        assertTrue(ApiHandlerAdapter(0, "news").subscribeTopic(app.topics).isComplete)
        ApiHandlerAdapter(0, "sport").subscribeTopic(app.topics)
        // single() fails if each subscription registered its own token, because
        // PushServer.register adds a map entry on every call.
        val (token, topics) = app.topics.client.server.topics.entries.single()
        assertEquals(setOf("news", "sport"), topics)
        // Exactly one token refresh is expected across both subscriptions, sent as the method name
        // followed by the token.
        assertEquals(listOf(listOf("Messaging#onTokenRefresh", token)), calls)
    }

    @Test
    fun parseTokenResultBranches() {
        val handler = ApiHandlerAdapter(0, RegistrationClient(PushServer(), null))
        // Wraps each bundle, or null, in a task that already holds it as its result, so parsing
        // never waits.
        val parse = { b: Bundle? -> handler.parseTokenResult(TaskImpl().apply { setResult(b) }) }
        fun bundle(key: String, value: String) = Bundle().apply { putString(key, value) }
        assertEquals("t", parse(bundle("registration_id", "t")))
        assertEquals("u", parse(bundle("unregistered", "u")))
        // An RST error maps to INSTANCE_ID_RESET, any other error code passes through as the
        // message, and a null or empty bundle reads as SERVICE_NOT_AVAILABLE.
        for ((b, error) in listOf(
            bundle("error", "RST") to "INSTANCE_ID_RESET", bundle("error", "X") to "X",
            null to "SERVICE_NOT_AVAILABLE", Bundle() to "SERVICE_NOT_AVAILABLE"
        )) assertEquals(error, assertThrows(IOException::class.java) { parse(b) }.message)
    }

    @Test
    fun reportedErrorReachesOtherSide() {
        var reply: Any? = null
        // ReplyResult packs an error as [code, message, details], and the details are expected to
        // be null here.
        ApiHandlerAdapter(0, MethodHandler.ReplyResult { reply = it }).reportError("c", "m")
        assertEquals(listOf("c", "m", null), reply)
    }
}
