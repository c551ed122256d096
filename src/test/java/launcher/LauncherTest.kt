/*
 * Checks the launcher channel. launch starts a VIEW intent that carries the headers in the browser
 * headers bundle and replies false once no activity resolves it; a handler built without an
 * activity replies NO_ACTIVITY; openUrl starts the in-app browser activity, which loads the URL
 * with the headers and JavaScript on, and closeWebView finishes that activity.
 */
package launcher

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import app.channel.WebViewMessageHandler
import app.send
import app.start
import launcher.LauncherMessages.ExtraOptions
import launcher.LauncherMessages.PrimaryOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val url = "https://example.com/"

    @Test
    fun launchesViewIntentWithHeadersOrRepliesFalse() {
        val a = start()
        assertEquals(listOf(true), a.send("launcher.launch", url, mapOf("h" to "v")))
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        assertEquals("v", intent.getBundleExtra("com.android.browser.headers")!!.getString("h"))
        // From here a started intent that no activity resolves fails, so the same launch replies
        // false.
        shadowOf(a.application).checkActivities(true)
        assertEquals(listOf(false), a.send("launcher.launch", url, null))
    }

    @Test
    fun launchWithoutActivityIsErrorReply() {
        var reply: Any? = null
        // Built with a null activity, the handler replies with an error list whose first item is
        // NO_ACTIVITY.
        WebViewMessageHandler(12, LauncherApiImpl(RuntimeEnvironment.getApplication(), null))
            .handleMessage(arrayListOf(url, null)) { reply = it }
        assertEquals("NO_ACTIVITY", (reply as List<*>)[0])
    }

    @Test
    fun inAppBrowserLoadsUrlAndClosesOnBroadcast() {
        val a = start()
        // The options turn JavaScript on and carry one header, and the web view must show both.
        val options = PrimaryOptions(true, false, mapOf("h" to "v"))
        assertEquals(listOf(true), a.send("launcher.openUrl", url, false, options, ExtraOptions(false)))
        // Builds the browser activity from the intent that openUrl started, as the system would.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val web = browser.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(mapOf("h" to "v"), shadowOf(web).lastAdditionalHttpHeaders)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(listOf(null), a.send("launcher.closeWebView"))
        // The close reaches the browser through the main looper, which is idled before the browser
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(browser.isFinishing)
    }
}
