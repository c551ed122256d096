/*
 * Routes work for several plugins through one class, picking behaviour by the constructor's kind
 * in every callback. As a cursor callback it folds query rows into a map held by delegate. As a
 * listener notification it forwards one player event to a PlayerApi listener. As a channel handler
 * it unpacks the argument list, calls the plugin object held in delegate and answers through the
 * Reply. The answer is a result list or that plugin's wrapped error list, and kind 7 answers
 * later, when its promise completes. As a job gate listener it records the delegate runner before
 * checking the pending work.
 */
package app.channel

import android.database.Cursor
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import store.EventStore
import firebasecore.AppInitRunnable
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.util.ArrayList
import java.util.HashSet
import jobs.JobGate
import jobs.JobRunner
import jobs.RunnerList
import listeners.ListenerList
import messaging.MessageChannel
import messaging.Reply
import imagepicker.PickerMessages
import imagepicker.PickerPlugin
import media.MediaInfo
import media.PlayerApi
import player.TrackInfo
import prefs.LegacyPrefs
import prefs.PrefsMessages
import prefs.PrefsStore
import prefs.StoreOptions
import results.ReplyLists
import storeutil.StoreErrors
import tasks.PendingWork
import tasks.TaskSource
import errors.ErrorLists
import webview.CookieApi
import webview.CookieApiImpl
import webview.ListenerApi
import webview.ListenerApiImpl
import webview.PermissionRequestApi
import webview.ProxyRegistrar

/**
 * Each method casts delegate to the type its kind branch expects, so an instance built for one
 * role throws ClassCastException if called through another.
 */
class PigeonMessageHandler(
  val kind: Int,
  val delegate: Any?
) : ListenerList.Notification,
  EventStore.Query,
  JobGate.Listener,
  MessageChannel.Handler {

  // Groups the string pairs of every cursor row under the row's id.
  override fun apply(obj: Any?): Any? {
    // Delegate must be a mutable map keyed by row id; for example rows (5,"a","b") and (5,"c","d")
    // leave groups[5] holding two pairs, and a new id gets a fresh HashSet.
    @Suppress("UNCHECKED_CAST")
    val groups = delegate as MutableMap<Long, MutableSet<Any?>>
    val cursor = obj as Cursor
    // Reads from the cursor's current position to its end; column 0 is the key, columns 1 and 2
    // form the pair.
    while (cursor.moveToNext()) {
      val key = cursor.getLong(0)
      var mutableSet = groups[key]
      if (mutableSet == null) {
        mutableSet = HashSet()
        groups[key] = mutableSet
      }
      mutableSet.add(EventStore.StringPair(cursor.getString(1), cursor.getString(2)))
    }
    // The outcome lives only in the delegate map, so callers read that map rather than this return
    // value.
    return null
  }

  /**
   * Kinds 0 and 1 send a snapshot's data or a MediaInfo; every other kind treats delegate as a
   * TrackInfo.
   */
  override fun deliver(obj: Any?) {
    when (kind) {
      0 -> {
        val snapshot = delegate as PlayerSnapshot
        (obj as PlayerApi.Listener).onSnapshot(snapshot.data)
      }

      1 -> {
        val info = delegate as MediaInfo
        (obj as PlayerApi.Listener).onMediaInfo(info)
      }

      else -> {
        val message = delegate as TrackInfo
        (obj as PlayerApi.Listener).onTrackInfo(message)
      }
    }
  }

  override fun handleMessage(message: Any?, reply: Reply) {
    when (kind) {
      7 -> {
        val primitive = delegate as CoreMessages.HostApi
        // The list goes to the ReplyResult together with reply, and the result is sent through
        // them once the promise is completed.
        val emptyList = ArrayList<Any?>()
        val triple = message as ArrayList<*>
        val arg0 = triple[0] as String?
        val options = (triple[1] as CoreMessages.AppOptions?)
        val result = CoreMessages.HostApi.ReplyResult(emptyList, reply)
        val plugin = primitive as CorePlugin
        val promise = TaskSource<Any?>()
        // Init runs on the shared pool, so handleMessage returns before the reply, sent when the
        // promise completes.
        FlutterFirebasePlugin.cachedThreadPool.execute(AppInitRunnable(plugin, options, arg0, promise))
        CorePlugin.deliverResult(promise, result)
      }

      8 -> {
        val instance = delegate as PickerMessages.PickerApi
        var emptyList = ArrayList<Any?>()
        try {
          val plugin = instance as PickerPlugin
          // The result sits at index 0; any Throwable swaps the whole list for the wrapped error,
          // so exactly one reply follows.
          emptyList.add(0, plugin.pendingResult())
        } catch (exception: Throwable) {
          emptyList = PickerMessages.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      9 -> {
        val handler = delegate as PrefsMessages.PrefsApi
        var emptyList = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val arg0 = (args[0] as String?)
        @Suppress("UNCHECKED_CAST")
        val arg1 = args[1] as List<String>?
        try {
          emptyList.add(0, (handler as LegacyPrefs).query(arg0, arg1))
        } catch (exception: Throwable) {
          emptyList = PrefsMessages.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      10 -> {
        val values = delegate as PrefsStore
        val triple = message as List<*>
        // These casts sit outside the try, so a malformed message throws from handleMessage instead of
        // becoming an error reply.
        val arg0 = triple[0] as String
        val arg1 = triple[1] as Long
        val arg2 = triple[2] as StoreOptions
        val emptyList = try {
          // For a message ["count", 3L, options] this stores 3 under "count" and replies with
          // ReplyLists.of(null).
          values.putLong(arg0, arg1, arg2)
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          StoreErrors.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      11 -> {
        val handler = delegate as CookieApi
        val arg0 = (message as List<*>)[0] as Long
        val emptyList = try {
          (((handler as CookieApiImpl).registrar as ProxyRegistrar).instanceManager).addInstance(arg0, CookieManager.getInstance())
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          ErrorLists.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      12 -> {
        val handler = delegate as ListenerApi
        val arg0 = (message as List<*>)[0] as Long
        val emptyList = try {
          val registry = ((handler as ListenerApiImpl).registrar as ProxyRegistrar).instanceManager
          // The handler itself is wrapped in a Proxy and registered under the given id.
          registry.addInstance(arg0, ListenerApiImpl.Proxy(handler))
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          ErrorLists.wrapError(exception)
        }
        reply.reply(emptyList)
      }

      else -> {
        // Any kind not listed above lands here and denies the PermissionRequest found at index 0
        // of the message.
        val handler = delegate as PermissionRequestApi
        val permission = (message as List<*>)[0] as PermissionRequest
        val emptyList = try {
          permission.deny()
          ReplyLists.of(null)
        } catch (exception: Throwable) {
          ErrorLists.wrapError(exception)
        }
        reply.reply(emptyList)
      }
    }
  }

  override fun onEvent(message: Any?, callback: JobRunner.Callback) {
    val service = delegate as JobRunner
    val promise = message as PendingWork
    // The runner is added to the shared list before check is called on the pending work.
    RunnerList.shared.add(service)
    promise.check()
  }
}
