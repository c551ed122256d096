package webview

import android.webkit.DownloadListener

interface ListenerApi

class ListenerApiImpl(val registrar: ProxyRegistrar) : ListenerApi {
    /** A download listener that reports each download, under its identifier, to the other side. */
    class Proxy(val api: ListenerApiImpl) : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            val id = api.registrar.instanceManager.identifiers[this]
            api.registrar.messenger.sendToOtherSide(
                "webview.onDownloadStart",
                arrayListOf(id, url, userAgent, contentDisposition, mimetype, contentLength),
            ) { }
        }
    }
}
