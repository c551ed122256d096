/*
 * Adapts one object to many callback interfaces. The constructor's kind picks the branch in
 * dispatchEvent and handleMessage, and each method casts target to whatever that method works on.
 * Platform-channel messages reach handleMessage as positional argument lists. They are routed to a
 * plugin or Android API and answered through reply, usually with a one-element result list or a
 * wrapped error. The other methods each serve one interface: turning stream time into a sample
 * index, recording dropped events from a cursor, draining an upload queue, queueing a topic
 * subscription, and turning a registration bundle into a token or an IOException.
 */
package app.channel

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import analytics.AnalyticsCallback
import messaging.MessageChannel
import channel.MethodHandler
import messaging.Reply
import collect.Lists
import mediacontracts.SingleMediaPicker
import mediacontracts.MultipleMediaPicker
import dispatch.Dispatcher
import errors.ErrorLists
import extractor.BinarySearch
import extractor.StreamMetadata
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import imagepicker.PickerUtils
import imagepicker.PickerMessages
import imagepicker.PickerPlugin
import imagepicker.PickerDelegate
import imagepicker.PickerReply
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.IOException
import listeners.HubRegistration
import listeners.ListenerHub
import listeners.ListenerTracker
import lookup.LookupApiImpl
import lookup.LookupMessages
import media.PlayerApi
import messaging.RegistrationClient
import messaging.TopicOperation
import messaging.TopicStore
import metrics.DroppedEvent
import prefs.LegacyPrefs
import prefs.PrefsMessages
import activityresult.MediaRequest
import runners.KindRunnable
import store.EventStore
import sync.SyncGuard
import tasks.CompletionCallback
import tasks.SuccessHandler
import tasks.TaskContinuation
import tasks.TaskImpl
import tasks.TaskResult
import tasks.TaskSource
import upload.UploadRunner
import util.ListenerRegistry
import util.MathUtil
import video.VideoMessages
import video.VideoPlugin
import webview.GeolocationCallbackApi
import webview.PermissionRequestApi

/**
 * Only dispatchEvent and handleMessage read kind; every other method ignores it. target is never
 * checked before its cast, so pairing an entry point with the wrong target type fails with
 * ClassCastException when that method runs.
 */
class ApiHandlerAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : ListenerRegistry.Event, BinarySearch.TimeConverter, Dispatcher.Handler, SyncGuard.CriticalSection, EventStore.Query, SuccessHandler, TaskContinuation,
    HubRegistration.Binder, MessageChannel.Handler {
    override fun timeToSampleIndex(timeUs: Long): Long {
        val metadata = target as StreamMetadata
        // Multiplies microseconds by the rate before dividing, so no fraction is dropped early,
        // then clamps into 0..totalSamples-1. Example: timeUs 2,500,000 at 44,100 samples per
        // second gives 110,250; with totalSamples 100,000 the result is clamped to 99,999, and any
        // negative time gives 0.
        return MathUtil.constrain(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    /**
     * Walks the cursor row by row, reading the int in column 0 and the string in column 1, and
     * records each row as dropped with reason MESSAGE_TOO_OLD. An empty cursor records nothing,
     * and the return value is always null.
     */
    override fun apply(db: Any?): Nothing? {
        val store = target as EventStore
        val cursor = db as Cursor
        while (cursor.moveToNext()) {
            val i = cursor.getInt(0)
            val string = cursor.getString(1)
            store.recordDropped(i, DroppedEvent.Reason.MESSAGE_TOO_OLD, string)
        }
        return null
    }

    /**
     * Kind 0 pushes the current state of the PlayerImpl target to a PlayerApi.Listener.
     */
    override fun dispatchEvent(listener: Any?) {
        when (kind) {
            0 -> {
                val player = target as PlayerImpl
                (listener as PlayerApi.Listener).onStateChanged(player.currentState)
            }
            else -> {
                (listener as AnalyticsCallback).javaClass
            }
        }
    }

    /**
     * Decodes message by position for the branch picked by kind, and any kind not listed falls
     * through to the permission-request branch. Branches 13 through 16 and the else branch catch
     * every Throwable from the call itself and reply with a wrapped error instead, so one reply
     * goes out. Their argument casts run before the try, so a malformed message throws out of this
     * method.
     */
    override fun handleMessage(message: Any?, reply: Reply) {
        when (kind) {
            10 -> {
                val api = target as CoreMessages.HostApi
                val wrapped = ArrayList<Any?>()
                val name = (message as ArrayList<*>)[0] as String?
                val result = CoreMessages.HostApi.ReplyResult(wrapped, reply)
                // The lookup for `name` runs on the plugin's cached thread pool, and deliverResult
                // relays the task's outcome to the reply. This branch returns before that work
                // finishes.
                val task = TaskSource<Any>()
                FlutterFirebasePlugin.cachedThreadPool.execute(
                    KindRunnable(
                        name,
                        11,
                        task
                    )
                )
                CorePlugin.deliverResult(task, result)
            }
            12 -> {
                val api = target as PickerMessages.PickerApi
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // mediaRequest and options are cast as nullable but dereferenced with !! below, so
                // a null in either throws NullPointerException out of this branch, which has no
                // catch.
                val mediaRequest = args[0] as PickerMessages.MediaRequest?
                val options = args[1] as PickerMessages.MediaSelectionOptions?
                val result = PickerReply(wrapped, reply)
                val delegate = (api as PickerPlugin).currentDelegate()
                // This branch replies only on failure. A missing delegate gets a no_activity
                // error, and a pending result the delegate refuses gets the already-active error.
                // On success nothing is replied here, because result has been handed to the
                // delegate through setPendingResult.
                if (delegate == null) {
                    result.error(
                        PickerMessages.PickerError(
                            "no_activity",
                            "image_picker plugin requires a foreground activity."
                        )
                    )
                } else if (!delegate.setPendingResult(mediaRequest!!.options, null, result)) {
                    PickerDelegate.finishWithAlreadyActiveError(result)
                } else {
                    val intent: Intent
                    // The photo-picker path always asks for images and videos. The multi-select
                    // variant takes its count limit from PickerUtils.selectionLimit(options).
                    if (options!!.usePhotoPicker) {
                        if (options.allowMultiple) {
                            val contract = MultipleMediaPicker(PickerUtils.selectionLimit(options))
                            val activity = delegate.activity
                            val mediaType = SingleMediaPicker.ImageAndVideo.INSTANCE
                            val pickRequest = MediaRequest().apply {
                                this.mediaType = mediaType
                            }
                            intent = contract.createIntent(activity, pickRequest)
                        } else {
                            val contract = SingleMediaPicker()
                            val activity = delegate.activity
                            val mediaType = SingleMediaPicker.ImageAndVideo.INSTANCE
                            val pickRequest = MediaRequest().apply {
                                this.mediaType = mediaType
                            }
                            intent = contract.createIntent(activity, pickRequest)
                        }
                    } else {
                        intent = Intent("android.intent.action.GET_CONTENT")
                        intent.setType("*/*")
                        intent.putExtra("android.intent.extra.MIME_TYPES", arrayOf("video/*", "image/*"))
                        // Here multiple selection is only a flag, and no count limit is passed,
                        // unlike the photo-picker path.
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", options.allowMultiple)
                    }
                    val activity = delegate.activity
                    // request code under which the picker result comes back
                    val requestCode = 2347
                    activity.startActivityForResult(intent, requestCode)
                }
            }
            13 -> {
                val api = target as LookupMessages.LookupApi
                var wrapped = ArrayList<Any?>()
                val lookupRequest = (message as ArrayList<*>)[0] as LookupMessages.LookupRequest?
                try {
                    // The resolved value goes at index 0 of the reply list. On any Throwable the
                    // whole list is replaced by LookupMessages.wrapError, so a reply never mixes a
                    // result with an error.
                    wrapped.add(0, (api as LookupApiImpl).resolve(lookupRequest))
                } catch (t: Throwable) {
                    wrapped = LookupMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            14 -> {
                val api = target as PrefsMessages.PrefsApi
                var wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val key = args[0] as String?
                val values = args[1] as List<Any?>?
                try {
                    // This follows the same shape as the lookup branch: key and the value list go
                    // to handleList, and errors are wrapped by PrefsMessages.
                    wrapped.add(0, (api as LegacyPrefs).handleList(key, values))
                } catch (t: Throwable) {
                    wrapped = PrefsMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            15 -> {
                val api = target as VideoMessages.VideoApi
                var wrapped = ArrayList<Any?>()
                val playerId = (message as ArrayList<*>)[0] as Long?
                try {
                    val plugin = api as VideoPlugin
                    // playerId must be non-null; a null throws inside the try and comes back as a
                    // wrapped error.
                    val player = plugin.playerFor(playerId!!).player
                    player.verifyThread()
                    // Asks the player's order for the index that follows the current item. When
                    // that index is -1 it is still passed to seekToItem, and only the second
                    // argument changes from 1 to 2.
                    val index = player.order.nextIndex(player.currentItemIndex(), true)
                    player.seekToItem(index, if (index != -1) 1 else 2, true)
                    // Success carries a null payload at index 0.
                    wrapped.add(0, null)
                } catch (t: Throwable) {
                    wrapped = VideoMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            16 -> {
                val api = target as GeolocationCallbackApi
                val args = message as List<Any?>
                // The arguments are the callback, origin, allow flag and retain flag, in that
                // order. The non-null casts sit outside the try, so a wrong or null element throws
                // instead of being wrapped.
                val callback = args[0] as GeolocationPermissions.Callback
                val origin = args[1] as String
                val allow = args[2] as Boolean
                val retain = args[3] as Boolean
                var wrapped: Any?
                try {
                    callback.invoke(origin, allow, retain)
                    wrapped = Lists.wrap(null)
                } catch (t: Throwable) {
                    wrapped = ErrorLists.wrapError(t)
                }
                reply.reply(wrapped)
            }
            else -> {
                val api = target as PermissionRequestApi
                val args = message as List<Any?>
                val request = args[0] as PermissionRequest
                val resources = args[1] as List<String>
                var wrapped: Any?
                try {
                    // The resource list is copied into an array because PermissionRequest.grant
                    // takes a String array.
                    request.grant(resources.toTypedArray())
                    wrapped = Lists.wrap(null)
                } catch (t: Throwable) {
                    wrapped = ErrorLists.wrapError(t)
                }
                reply.reply(wrapped)
            }
        }
    }

    override fun flushQueue(): Any? {
        val runner = target as UploadRunner
        // Drains the upload runner's work queue; the result is always null.
        runner.workQueue.drain()
        return null
    }

    override fun subscribeTopic(topic: Any?): TaskImpl {
        val str = target as String
        val tsb = topic as TopicStore
        // Queues a subscribe operation built from the target string, then calls sync. The task
        // returned is the one from enqueue.
        val topicTask = tsb.enqueue(TopicOperation("S", str))
        tsb.sync()
        return topicTask
    }

    fun reportError(code: String?, message: String?) {
        (target as MethodHandler.Result).error(code, message, null)
    }

    override fun parseTokenResult(task: TaskResult<*>): Any? {
        (target as RegistrationClient).javaClass
        // Turns a completed registration task into a token string or throws IOException, and a
        // null bundle becomes SERVICE_NOT_AVAILABLE. registration_id wins, then unregistered, and
        // only when both are missing is error read. RST maps to INSTANCE_ID_RESET, any other error
        // text becomes the exception message, and no error at all logs the bundle with a stack
        // trace and throws SERVICE_NOT_AVAILABLE.
        val extras = task.resultOrThrow(IOException::class.java)
                as Bundle?
                ?: throw IOException("SERVICE_NOT_AVAILABLE")
        var id = extras.getString("registration_id")
        if (id == null) {
            id = extras.getString("unregistered")
            if (id == null) {
                val err = extras.getString("error")
                if ("RST" == err) {
                    throw IOException("INSTANCE_ID_RESET")
                } else if (err != null) {
                    throw IOException(err)
                } else {
                    Log.w("FirebaseMessaging", "Unexpected response: $extras", Throwable())
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
        }
        return id
    }

    override fun registerListener(o: Any?, handler: ListenerHub.Handle) {
        val hub = target as ListenerHub
        val callback = o as CompletionCallback
        // Attaches the hub to the default tracker before handing it to the completion callback, so
        // the callback receives an already attached hub.
        ListenerTracker.DEFAULT.attach(hub)
        callback.onComplete(hub)
    }
}
