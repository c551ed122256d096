/*
 * Tests the WebView channels, where each message carries the platform object to act on followed by
 * its arguments. The reply list holds null on success, or starts with the exception's name on
 * failure. The tests cover permission and geolocation prompts, an instance manager that keeps
 * objects by id, and cookie, HTTP-auth and scroll commands. They also cover client return-value
 * flags and asset lookup. The told list collects, in order, every call the fakes and other-side
 * handlers receive.
 */
package webview

import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.RoboCookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import app.send
import app.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PigeonMessageHandler

@RunWith(RobolectricTestRunner::class)
class WebViewChannelsTest {
    private val a = start()
    private val ok = listOf(null)
    /**
     * Log of what the fakes and other-side handlers were told; JUnit gives each test a fresh one.
     */
    private val told = ArrayList<Any?>()

    @Test
    fun promptsAreAnswered() {
        val request = object : PermissionRequest() {
            override fun getOrigin() = null
            override fun getResources() = arrayOf<String>()
            override fun grant(resources: Array<String>) { told.add(resources.toList()) }
            override fun deny() { told.add("deny") }
        }
        val geo = GeolocationPermissions.Callback { o, allow, retain -> told.add(listOf(o, allow, retain)) }
        // Grant must hand the listed resources to the request unchanged, and deny must call deny.
        assertEquals(ok, a.send("webview.permissionGrant", request, listOf("camera")))
        assertEquals(ok, a.send("webview.permissionDeny", request))
        assertEquals(ok, a.send("webview.geolocationInvoke", geo, "o", true, false))
        assertEquals(listOf(listOf("camera"), "deny", listOf("o", true, false)), told)
    }

    @Test
    fun instancesAreKeptReleasedAndCleared() {
        // The instance manager is reached as the target of the clear channel's handler.
        val m = (a.messenger.handlers["webview.clear"] as PigeonMessageHandler).target as InstanceManager
        for (name in listOf("webview.onDownloadStart", "webview.postMessage"))
            // Handlers for the two outgoing channels append whatever message arrives.
            a.messenger.otherSide[name] = messaging.MessageChannel.Handler { msg, _ -> told.add(msg) }
        a.send("webview.cookieManagerCreate", 1L)
        a.send("webview.listenerCreate", 2L)
        a.send("webview.scriptChannelCreate", 3L, "ch")
        a.send("webview.storageCreate", 4L)
        // Objects created by id are held strongly, and the cookie manager must be the platform's
        // shared instance.
        assertEquals(CookieManager.getInstance(), m.strongInstances[1L])
        assertTrue(m.strongInstances[4L] is WebStorage)
        (m.strongInstances[2L] as ListenerApiImpl.Proxy).onDownloadStart("u", "a", "d", "t", 5L)
        (m.strongInstances[3L] as ScriptChannel).postMessage("hi")
        // Each outgoing call carries the sender's id first, followed by the callback's arguments.
        assertEquals(listOf(listOf(2L, "u", "a", "d", "t", 5L), listOf(3L, "hi")), told)
        assertEquals(ok, a.send("webview.release", 3L))
        // Release drops only the strong hold, so the weak reference still reaches the script
        // channel named ch.
        assertEquals(null to "ch", m.strongInstances[3L] to (m.weakInstances[3L]!!.get() as ScriptChannel).name)
        assertEquals(ok, a.send("webview.clear"))
        // Clear must empty all four maps.
        assertEquals(0, m.weakInstances.size + m.identifiers.size + m.strongInstances.size + m.weakReferencesToIdentifiers.size)
    }

    @Test
    fun cookiesAuthAndScrolling() {
        val view = WebView(a)
        val cookies = object : RoboCookieManager() {
            // Records the call instead of changing any cookie policy.
            override fun setAcceptThirdPartyCookies(v: WebView, accept: Boolean) { told.add(v to accept) }
        }
        assertEquals(ok, a.send("webview.cookieAcceptThirdParty", cookies, view, true))
        cookies.setCookie("http://127.0.0.1", "k=v")
        // Remove-all must reply true and delete the cookie set just above.
        assertEquals(listOf(true), a.send("webview.cookiesRemoveAll", cookies))
        assertEquals(null, cookies.getCookie("http://127.0.0.1"))
        val auth = object : HttpAuthHandler() {
            override fun proceed(user: String, password: String) { told.add(user + password) }
            override fun cancel() { told.add("cancel") }
        }
        a.send("webview.httpAuthProceed", auth, "u", "p")
        a.send("webview.httpAuthCancel", auth)
        assertEquals(listOf(view to true, "up", "cancel"), told)
        val v = View(a)
        // Scroll offsets arrive as Long values; 2^32 + 5 must give scrollX 5, so only the low 32
        // bits count.
        assertEquals(ok, a.send("webview.scrollTo", v, (1L shl 32) + 5, 7L))
        assertEquals(ok, a.send("webview.scrollBy", v, (1L shl 32) + 100, 1L))
        // scrollTo sets 5 and 7, then scrollBy adds 100 and 1, which gives 105 and 8.
        assertEquals(105 to 8, v.scrollX to v.scrollY)
    }

    @Test
    fun clientFlagsAreWhatCallbacksReturn() {
        val c = ChromeClientApiImpl.ClientImpl()
        a.send("webview.chromeEnabled", c, true)
        a.send("webview.chromeSyncReturnValue", c, true)
        a.send("webview.chromeSynchronousReturnValue", c, true)
        // With the flags set, each callback must return true, taken from the flags and not from
        // the default behaviour.
        assertEquals(listOf(true, true, true),
            listOf(c.onJsAlert(null, null, null, null), c.onConsoleMessage(null), c.onShowFileChooser(null, null, null)))
        val client = ClientProxy.ClientImpl()
        val compat = ClientProxy.CompatClientImpl()
        assertEquals(ok, a.send("webview.clientReturnValue", client, true))
        assertEquals(ok, a.send("webview.clientReturnValue", compat, true))
        // Both the request overload and the deprecated string overload must return the configured
        // value.
        @Suppress("DEPRECATION")
        assertEquals(true to true, client.shouldOverrideUrlLoading(null, null as android.webkit.WebResourceRequest?) to compat.shouldOverrideUrlLoading(null, ""))
        // A plain WebViewClient is not a client type the channel accepts, so the call must fail
        // with IllegalStateException.
        assertEquals("IllegalStateException", (a.send("webview.clientReturnValue", WebViewClient(), true) as List<*>)[0])
    }

    @Test
    fun assetsAreLookedUp() {
        // Assets are looked up under the directory given to the wrapper.
        val w = AssetManagerWrapper(a.assets, "geoid_map")
        // The reply is the asset's path, with the directory prefix added.
        assertEquals(listOf("geoid_map/README.md"), a.send("webview.assetLookup", w, "README.md"))
        // A name with no matching asset must fail with FileNotFoundException.
        assertEquals("FileNotFoundException", (a.send("webview.assetLookup", w, "none") as List<*>)[0])
    }
}
