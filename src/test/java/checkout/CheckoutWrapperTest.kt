/*
 * Exercises CheckoutWrapper through its different constructors, each of which sets it up for
 * another job: reading and writing checkout options, storing a fetched config in shared
 * preferences, fetching config from a local HTTP server when a response's magic_version differs
 * from the owner's, registering view factories, shutting down a measurement service, recording
 * request outcomes and completing a task from a remote service call. Robolectric supplies the
 * application context and the log that the tests inspect.
 */
package checkout

import binder.ServiceClient
import binder.ServiceProxy
import com.razorpay.c1_2
import com.razorpay.i_2
import com.razorpay.t1_2
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import measurement.MeasurementService
import measurement.RequestHandlerImpl
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import remoteservice.RemoteService
import tasks.TaskSource
import io.flutter.plugin.platform.PlatformViewFactory

@RunWith(RobolectricTestRunner::class)
class CheckoutWrapperTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * True once anything was logged under tag; ShadowLog keeps the log for the current test.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).isNotEmpty()

    @Test
    fun optionsAreReadAndWritten() {
        // The JSON sets a theme colour, turns send_sms_hash off and lists one external wallet, so
        // each getter below has a non-default value to read.
        val w = CheckoutWrapper("""{"theme":{"color":"#fff"},"send_sms_hash":false,"external":{"wallets":["w1"]}}""")
        w.putOption(5, "amount")
        w.putPrefill("a@b.c", "email")
        w.putPrefill("123", "contact")
        assertEquals(5, (w.target as JSONObject).get("amount"))
        assertEquals("a@b.c", w.prefill.getString("email"))
        assertEquals("123", w.prefill.getString("contact"))
        assertEquals("#fff", w.themeColor)
        assertFalse(w.isSendSmsHash)
        assertTrue(w.hasWallet("w1"))
        assertFalse(w.hasWallet("w2"))
        // An empty object gives the defaults: no colour, SMS hash on and no wallets.
        val empty = CheckoutWrapper("{}")
        assertNull(empty.themeColor)
        assertTrue(empty.isSendSmsHash)
        assertFalse(empty.hasWallet("w1"))
    }

    @Test
    fun badJsonLeavesNoTarget() {
        // Unparseable options leave target null and log under CheckoutOptions instead of throwing.
        assertNull(CheckoutWrapper("not json").target)
        assertTrue(logged("CheckoutOptions"))
    }

    @Test
    fun configResponseIsStoredOnlyWhenGood() {
        val w = CheckoutWrapper(0, context)
        val prefs = context.getSharedPreferences("checkout_sdk", 0)
        // A 404 and a 200 with an unparseable body must both leave the checkout_sdk preferences
        // empty.
        w.f(c1_2(404, "{}", mapOf()))
        w.f(c1_2(200, "not json", mapOf()))
        assertTrue(prefs.all.isEmpty())
        // A good 200 stores the body, and the version from the Settingversion header list, each
        // under its own key.
        w.f(c1_2(200, """{"k":1}""", mapOf("Settingversion" to listOf("7"))))
        assertEquals("""{"k":1}""", prefs.getString("rzp_config_json", null))
        assertEquals("7", prefs.getString("rzp_config_version", null))
    }

    @Test
    fun changedVersionFetchesConfig() {
        var hits = 0
        // Port 0 lets the system choose a free port; the handler counts each request and answers
        // with version 2.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/config") {
            hits++
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { b -> b.write("""{"magic_version":"2"}""".toByteArray()) }
        }
        server.start()
        i_2.base = "http://127.0.0.1:${server.address.port}/"
        val owner = t1_2().apply { a = JSONObject("""{"magic_version":"1"}""") }
        val w = CheckoutWrapper(9, owner)
        // A response carrying the owner's own version 1 must not lead to a fetch.
        w.f(c1_2(200, """{"magic_version":"1"}""", mapOf()))
        // A response without magic_version is logged under the wrapper's class name.
        w.f(c1_2(200, "{}", mapOf()))
        assertTrue(logged(CheckoutWrapper::class.java.name))
        // Version 2 differs from the owner's 1, so the wrapper fetches; the result arrives
        // asynchronously, so the loop below polls up to 5 s for it.
        w.f(c1_2(200, """{"magic_version":"2"}""", mapOf()))
        val end = System.currentTimeMillis() + 5000
        while (owner.a.optString("magic_version") != "2" && System.currentTimeMillis() < end) Thread.sleep(5)
        server.stop(0)
        assertEquals("2", owner.a.getString("magic_version"))
        // Exactly one request reached the server: the earlier responses caused none.
        assertEquals(1, hits)
    }

    @Test
    fun firstViewFactoryWins() {
        val w = CheckoutWrapper(11)
        val first = object : PlatformViewFactory {}
        assertTrue(w.registerViewFactory("v", first))
        // A second factory under the same name is refused, and the first stays in the target map.
        assertFalse(w.registerViewFactory("v", object : PlatformViewFactory {}))
        assertSame(first, (w.target as Map<*, *>)["v"])
    }

    @Test
    fun shutdownStopsNetwork() {
        val service = MeasurementService(context)
        // Shutting the wrapper down must shut down the service's network executor.
        CheckoutWrapper(service).shutdown()
        assertTrue(service.network.executor.isShutdown)
    }

    @Test
    fun responseReachesRecord() {
        val service = MeasurementService(context)
        val w = CheckoutWrapper(5, RequestHandlerImpl(service))
        // Both outcomes land in the service storage's preferences keyed by URL: a status code as
        // its string, an exception as its toString.
        w.onFailure("u1", 200, null, null, null)
        w.onFailure("u2", 0, IOException("down"), null, null)
        assertEquals("200", service.storage.prefs.getString("u1", null))
        assertEquals("java.io.IOException: down", service.storage.prefs.getString("u2", null))
    }

    @Test
    fun remoteRequestCompletesTask() {
        val remote = RemoteService("svc")
        val task = TaskSource<Any?>()
        // The proxy names the same service as the remote, so the call goes through and the task's
        // result is svc#1.
        CheckoutWrapper().sendRequest(ServiceClient(ServiceProxy(remote, "svc")), task)
        assertEquals("svc#1", task.result)
        // A proxy naming another service makes the call throw SecurityException.
        assertThrows(SecurityException::class.java) {
            CheckoutWrapper().sendRequest(ServiceClient(ServiceProxy(remote, "other")), TaskSource<Any?>())
        }
    }
}
