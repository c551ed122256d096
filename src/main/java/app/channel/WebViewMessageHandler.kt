/*
 * Serves as a player listener notification, a hook that runs a StoreTask, a Messaging token
 * observer, an image picker path listener and a channel handler, with kind picking the branch.
 * Channel branches unpack a positional argument list, act on a WebView object, preferences, paths
 * or the launcher, then reply with a result list or a wrapped error list. Kind 6 answers
 * asynchronously once a pooled task completes its promise, and kind 13 leaves the answer to the
 * cookie removal callback. onPathReady reads the pending picker call under its lock, resizes
 * outside it, then finishes the pick with the chosen path.
 */
package app.channel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import store.StoreTask
import events.HubListener
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.File
import java.util.ArrayList
import launcher.LauncherApiImpl
import launcher.LauncherMessages
import listeners.ListenerList
import messaging.MessageChannel
import messaging.Reply
import observers.ValueObserver
import paths.PathApiImpl
import paths.PathMessages
import imagepicker.PickerDelegate
import player.AudioInfo
import media.PlayerApi
import prefs.LegacyPrefs
import prefs.PrefsMessages
import prefs.PrefsStore
import prefs.StoreOptions
import pushnotify.MessagingBridge
import results.ReplyLists
import runners.KindRunnable
import storeutil.StoreErrors
import support.Host
import sync.Guard
import tasks.TaskSource
import errors.ErrorLists
import webview.ChromeClientApi
import webview.ChromeClientApiImpl
import webview.CookieApi
import webview.HttpAuthApi
import webview.RemoveCookiesReply
import webview.RemovedCallback
import webview.ViewApi

/**
 * Delegate is cast per kind, so each instance only fits the callbacks whose branch matches the
 * kind it was built with.
 */
class WebViewMessageHandler(
  val kind: Int,
  val delegate: Any?
) : ListenerList.Notification,
  Host.Hook,
  Guard.Section,
  MessageChannel.Handler,
  ValueObserver,
  PickerDelegate.PathListener {

  /**
   * Kind 0 forwards an AudioInfo; kind 1 reads the media info from the component's player at
   * delivery time rather than at construction.
   */
  override fun deliver(obj: Any?) {
    when (kind) {
      0 -> {
        val message = delegate as AudioInfo
        (obj as PlayerApi.Listener).onAudioInfo(message)
      }

      1 -> {
        val component = delegate as PlayerImpl.Component
        (obj as PlayerApi.Listener).onMediaInfo(component.player.mediaInfo)
      }

      else -> {
        (obj as HubListener).javaClass
      }
    }
  }

  override fun handleMessage(message: Any?, reply: Reply) {
    when (kind) {
      6 -> {
        val primitive = delegate as CoreMessages.HostApi
        val emptyList = ArrayList<Any?>()
        val result = CoreMessages.HostApi.ReplyResult(emptyList, reply)
        val plugin = primitive as CorePlugin
        val promise = TaskSource<Any?>()
        // The runnable is built with kind 7 and the shared promise; handleMessage returns before
        // the pooled work finishes, and deliverResult replies once the promise completes.
        FlutterFirebasePlugin.cachedThreadPool.execute(KindRunnable(plugin, 7, promise))
        CorePlugin.deliverResult(promise, result)
      }

      9 -> {
        val instance = delegate as PathMessages.PathApi
        var emptyList = ArrayList<Any?>()
        try {
          val context: Context = (instance as PathApiImpl).context
          // Context.filesDir can come back null, which is why a path is rebuilt from dataDir.
          val filesDir = context.filesDir
          // Falls back to the "files" folder inside the data directory.
          emptyList.add(0, (filesDir ?: File(context.dataDir.path, "files")).path)
        } catch (exception: Throwable) {
          emptyList = PathMessages.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      10 -> {
        val handler = delegate as PrefsMessages.PrefsApi
        var emptyList = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val arg0 = (args[0] as String?)
        val arg1 = (args[1] as Boolean?)
        try {
          // A null flag makes arg1!! throw NullPointerException, which the catch turns into an
          // error reply; otherwise the reply is commit's boolean, telling whether the write
          // reached storage.
          emptyList.add(0, (handler as LegacyPrefs).preferences.edit().putBoolean(arg0, arg1!!).commit())
        } catch (exception: Throwable) {
          emptyList = PrefsMessages.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      11 -> {
        val values = delegate as PrefsStore
        val triple = message as List<*>
        // These casts run before the try, so a malformed message throws out of handleMessage and
        // no reply is sent.
        val arg0 = triple[0] as String
        @Suppress("UNCHECKED_CAST")
        val arg1 = triple[1] as List<String>
        val arg2 = triple[2] as StoreOptions
        val emptyList = try {
          values.putStringList(arg0, arg1, arg2)
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          StoreErrors.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      12 -> {
        val handler = delegate as LauncherMessages.LauncherApi
        var emptyList = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val arg0 = (args[0] as String?)
        @Suppress("UNCHECKED_CAST")
        val arg1 = args[1] as Map<String, String>?
        try {
          val launcher = handler as LauncherApiImpl
          // Without an activity, MissingActivityError is thrown and the outer catch converts it
          // into an error reply.
          if (launcher.activity !== null) {
            // Builds a VIEW intent for the URL and passes the header map as a Bundle extra under
            // the browser headers key.
            val intent = Intent("android.intent.action.VIEW").setData(Uri.parse(arg0))
              .putExtra("com.android.browser.headers", LauncherApiImpl.headersToBundle(arg1))

            // Only ActivityNotFoundException yields false; any other exception from startActivity
            // reaches the outer catch.
            var success: Boolean = try {
              launcher.activity.startActivity(intent)
              true
            } catch (exception: ActivityNotFoundException) {
              false
            }
            emptyList.add(0, success)
          } else throw LauncherMessages.MissingActivityError()
        } catch (exception: Throwable) {
          emptyList = LauncherMessages.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      13 -> {
        val handler = delegate as CookieApi
        val manager = (message as List<*>)[0] as CookieManager
        val result = RemoveCookiesReply(reply)
        // Removal is asynchronous, so the reply is handed to the callback chain and handleMessage
        // returns before cookies are gone.
        manager.removeAllCookies(RemovedCallback(result))
      }

      14 -> {
        val handler = delegate as HttpAuthApi
        val auth = (message as List<*>)[0] as HttpAuthHandler
        val emptyList = try {
          // Cancelling abandons the authentication request for this challenge.
          auth.cancel()
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          ErrorLists.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      15 -> {
        val handler = delegate as ViewApi
        val triple = message as List<*>
        val arg0 = triple[0] as View
        val arg1 = triple[1] as Long
        val arg2 = triple[2] as Long
        val emptyList = try {
          // toInt keeps only the low 32 bits, so 4294967296L scrolls to 0 and 2147483648L to
          // Int.MIN_VALUE.
          arg0.scrollTo(arg1.toInt(), arg2.toInt())
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          ErrorLists.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      else -> {
        val clientApi = delegate as ChromeClientApi
        // Both arguments are read from the same message list: the client at index 0 and the new
        // flag at index 1.
        val arg0 = (message as List<*>)[0] as ChromeClientApiImpl.ClientImpl
        val enabled = (message as List<*>)[1] as Boolean

        val emptyList = try {
          arg0.enabled = enabled
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          ErrorLists.wrapError(exception)
        }

        reply.reply(
            emptyList
        )
      }
    }
  }

  /**
   * Runs the delegate StoreTask on the caller's thread and returns its value unchanged.
   */
  public override fun perform(): Any? = (delegate as StoreTask).execute()

  public override fun onValue(message: Any?) {
    val bridge = delegate as MessagingBridge
    val value = message as String?
    bridge.channel.invoke("Messaging#onTokenRefresh", value, null)
  }

  override fun onPathReady(key: String) {
    val registry = delegate as PickerDelegate
    // Only the options lookup holds the lock; the slower resize below runs after it is released.
    val safeSettings = synchronized(registry.lock) {
      registry.pendingCall?.options
    }
    if (safeSettings != null) {
      // Width, height and quality come from the pending call's options, with quality narrowed to
      // Int for the resizer.
      val filePath = registry.resizer.resize(
        key,
        safeSettings.maxWidth, safeSettings.maxHeight, safeSettings.quality.toInt()
      )
      // The original file is dropped once a separate processed copy exists.
      if (filePath != null && filePath != key) {
        File(key).delete()
      }
      // A null from the resizer is passed straight on, and the original file is left in place.
      registry.finishWithPath(filePath)
    } else {
      // With no pending call or no options, the picked path is returned untouched.
      registry.finishWithPath(key)
    }
  }
}
