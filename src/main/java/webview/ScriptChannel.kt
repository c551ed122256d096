package webview

import android.webkit.JavascriptInterface

interface ScriptChannelApi

class ScriptChannelProxy(val registrar: ProxyRegistrar) : ScriptChannelApi

/** The object that a page's script posts messages to under [name]; each message goes, with this channel's identifier, to the other side. */
class ScriptChannel(val name: String, val proxy: ScriptChannelProxy) {
    @JavascriptInterface
    fun postMessage(message: String) {
        val id = proxy.registrar.instanceManager.identifiers[this]
        proxy.registrar.messenger.sendToOtherSide("webview.postMessage", arrayListOf(id, message)) { }
    }
}
