package webview

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface ChromeClientApi

class ChromeClientApiImpl(val registrar: ProxyRegistrar) : ChromeClientApi {
    /** A chrome client whose flags are the values its callbacks return to the web view. */
    class ClientImpl : WebChromeClient() {
        /** What [onJsAlert] returns. */
        var enabled = false

        /** What [onConsoleMessage] returns. */
        var syncReturnValue = false

        /** What [onShowFileChooser] returns. */
        var synchronousReturnValue = false

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?) = enabled

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?) = syncReturnValue

        override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?) =
            synchronousReturnValue
    }
}
