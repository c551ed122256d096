package webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Web view clients whose shouldOverrideUrlLoading returns [returnValueForShouldOverrideUrlLoading]. */
object ClientProxy {
    class ClientImpl : WebViewClient() {
        var returnValueForShouldOverrideUrlLoading = false

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
            returnValueForShouldOverrideUrlLoading
    }

    /** For older web views, which ask with the URL only. */
    class CompatClientImpl : WebViewClient() {
        var returnValueForShouldOverrideUrlLoading = false

        @Deprecated("Older web views call this one")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = returnValueForShouldOverrideUrlLoading
    }
}
