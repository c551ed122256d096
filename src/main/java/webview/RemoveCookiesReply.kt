/*
 * Bridges a web view ValueCallback for cookie removal to a message reply: RemovedCallback hands
 * the Boolean, null included, to success.
 */
package webview

import android.webkit.ValueCallback
import messaging.Reply
import results.ReplyLists

/** Replies whether removing the cookies removed any. */
class RemoveCookiesReply(val reply: Reply) {
    fun success(removed: Boolean?) = reply.reply(ReplyLists.of(removed))
}

class RemovedCallback(val result: RemoveCookiesReply) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) = result.success(value)
}
