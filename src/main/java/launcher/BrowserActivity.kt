/*
 * Builds a WebView from the starting intent's extras, covering the URL, headers, JavaScript, DOM
 * storage and title display. A receiver is registered in onCreate and unregistered in onDestroy.
 */
package launcher

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/** The in-app browser: a web view on the URL that [LauncherApiImpl.open] gives, closed by the "close action" broadcast. */
class BrowserActivity : Activity() {
    private val close = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        // JavaScript and DOM storage stay off unless the intent sets them to true.
        web.settings.javaScriptEnabled = intent.getBooleanExtra(JAVASCRIPT, false)
        web.settings.domStorageEnabled = intent.getBooleanExtra(DOM_STORAGE, false)
        web.webViewClient = WebViewClient()
        // The page title becomes the activity title only when showTitle is set.
        if (intent.getBooleanExtra(SHOW_TITLE, false)) web.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) = setTitle(title)
        }
        // The headers extra must be present; each of its keys maps to its string value as a
        // request header.
        val headers = intent.getBundleExtra(HEADERS)!!
        web.loadUrl(intent.getStringExtra(URL)!!, headers.keySet().associateWith { headers.getString(it) })
        setContentView(web)
        val filter = IntentFilter("close action")
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(close, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(close, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(close)
        super.onDestroy()
    }

    companion object {
        const val URL = "url"
        const val HEADERS = "headers"
        const val JAVASCRIPT = "enableJavaScript"
        const val DOM_STORAGE = "enableDomStorage"
        const val SHOW_TITLE = "showTitle"
    }
}
