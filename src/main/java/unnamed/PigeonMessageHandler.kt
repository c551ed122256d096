/*
 * Routes several unrelated callbacks through one class: the constructor's kind number picks the
 * branch, and target holds the object that branch casts and works on. The two-argument
 * handleMessage answers channel messages. Each branch decodes a positional argument list, does its
 * work and replies with a list built by ReplyLists.of or by a wrapError helper, except branches 9
 * and 10, which hand reply to a wrapper that answers later. The one-argument handleMessage
 * forwards playback data to a player listener. createTracks builds track candidates, execute
 * reschedules stored delivery contexts, and dispatch registers a registry before attaching an
 * entry to a task.
 */
package unnamed

import activitycompat.ActivityPermissionRequests

import activityresult.MediaRequest

import android.app.Activity
import android.content.Intent
import android.webkit.WebStorage
import android.webkit.WebViewClient

import collections.ImmutableSequence
import collections.SequenceList

import contentcompat.ContextPermissions

import errors.ErrorLists

import firebasecore.CoreMessages
import firebasecore.CorePlugin

import imagepicker.PickerDelegate
import imagepicker.PickerMessages
import imagepicker.PickerPlugin
import imagepicker.PickerReply
import imagepicker.PickerUtils

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.io.File

import launcher.LauncherMessages
import launcher.LauncherApiImpl

import listeners.Dispatcher
import listeners.Registry
import listeners.RegistryTracker

import media.MediaTrackGroup
import media.PlayerApi

import mediacontracts.MultipleMediaPicker
import mediacontracts.SingleMediaPicker

import messaging.MessageChannel
import messaging.Reply

import paths.PathMessages
import paths.PathApiImpl

import playback.PlaybackState

import prefs.PrefsMessages
import prefs.LegacyPrefs

import results.ReplyLists

import runners.AppSettingRunnable

import scheduling.WorkRestorer

import subtitles.SubtitleGroup

import synchronization.SyncGuard

import tasks.TaskHandle
import tasks.TaskSource

import trackselection.TrackChooser

import transport.DeliveryContext

import util.ListenerGroup

import video.VideoMessages
import video.VideoPlugin

import webview.AssetManagerWrapper
import webview.ChromeClientApiImpl
import webview.ClientProxy
import webview.InstanceManager
import webview.ProxyRegistrar
import webview.ScriptChannel
import webview.ScriptChannelApi
import webview.ScriptChannelProxy
import webview.StorageApi

/**
 * Shared callback implementation; [kind] selects which behaviour runs on [target].
 */
class PigeonMessageHandler(
    val kind: Int,
    val target: Any?,
) : MessageChannel.Handler,
    ListenerGroup.Event<Any?>,
    TrackChooser.Candidate.Factory<TrackChooser.RendererCandidate>,
    SyncGuard.Block<Any?>,
    Dispatcher.Callback<Any?>,
    VideoPlugin.Callback {

    /**
     * Builds one RendererCandidate per track in trackGroup, in track order. For example, a group
     * of length 3 yields candidates for track indexes 0, 1 and 2, all sharing rendererIndex and
     * the settings taken from target.
     */
    override fun createTracks(
        rendererIndex: Int,
        trackGroup: MediaTrackGroup,
        formatSupport: IntArray,
    ): ImmutableSequence<TrackChooser.RendererCandidate> {
        // target must be a TrackChooser.Settings for this method, and every candidate built below
        // receives the same instance.
        val settings = target as TrackChooser.Settings
        val builder = SequenceList.Builder<TrackChooser.RendererCandidate>()
        // formatSupport is indexed by track index, so it must hold at least trackGroup.length
        // entries or the loop throws.
        for (trackIndex in 0 until trackGroup.length) {
            builder.add(TrackChooser.RendererCandidate(rendererIndex, trackGroup, trackIndex, settings, formatSupport[trackIndex]))
        }
        return builder.build()
    }

    /**
     * Kind 2 treats target as a PlaybackState; every other kind treats it as a SubtitleGroup. In
     * both branches the listener must be a PlayerApi.Listener.
     */
    override fun handleMessage(listener: Any?) {
        when (kind) {
            2 -> {
                val state = target as PlaybackState
                val playerListener = listener as PlayerApi.Listener
                // The listener receives the unwrapped state value, not the PlaybackState object.
                playerListener.onStateChanged(state.value)
            }
            else -> {
                val group = target as SubtitleGroup
                (listener as PlayerApi.Listener).onSubtitleGroup(group)
            }
        }
    }

    /**
     * The message is a positional argument list for most kinds. Each branch except 9 and 10
     * catches any Throwable and turns it into an error list, so reply.reply is called exactly
     * once, whether the work succeeds or fails.
     */
    override fun handleMessage(message: Any?, reply: Reply) {
        when (kind) {
            0 -> {
                val api = target as ToggleApi
                // A successful call yields a one-element list holding isEnabled(); a thrown error
                // is replaced by the list from ToggleErrors.wrap.
                val list: List<*> = try {
                    ReplyLists.of(api.isEnabled())
                } catch (e: Throwable) {
                    ToggleErrors.wrap(e)
                }
                reply.reply(list)
            }
            9 -> {
                // replyList starts empty and is handed to ReplyResult together with reply.
                val replyList = ArrayList<Any?>()
                // Index 0 holds the app name and index 1 the enabled flag; both may be null.
                val args = message as ArrayList<*>
                val appName = args[0] as String?
                val enabled = args[1] as Boolean?
                val result = CoreMessages.HostApi.ReplyResult(replyList, reply)
                // The runnable completes this source on the Firebase thread pool, so the setting
                // is applied off the calling thread.
                val source = TaskSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(AppSettingRunnable(appName, enabled, source, 1))
                // The reply is sent through deliverResult on source, not from this handler.
                CorePlugin.deliverResult(source, result)
            }
            10 -> {
                // The cast at the currentDelegate call means target must actually be a
                // PickerPlugin, not just any PickerApi.
                val api = target as PickerMessages.PickerApi
                val replyList = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // Arguments are, in order, the source specification, optional image options and
                // the media selection options.
                val source = args[0] as PickerMessages.SourceSpecification
                val options = args[1] as PickerMessages.ImageOptions?
                val selection = args[2] as PickerMessages.MediaSelectionOptions
                val pickerReply = PickerReply(replyList, reply)
                // A null delegate gets an immediate no_activity error reply, and no picker or
                // camera is started.
                val delegate = (api as PickerPlugin).currentDelegate()
                if (delegate == null) {
                    pickerReply.error(PickerMessages.PickerError("no_activity", "image_picker plugin requires a foreground activity."))
                } else {
                    val camera = source.camera
                    if (camera != null) {
                        // Second camera constant maps to device 2, everything else to 1.
                        delegate.cameraDevice = if (camera.ordinal != 1) 1 else 2
                    }
                    // Multi-select ignores the source type and always opens an image picker.
                    if (selection.allowMultiple) {
                        val limit = PickerUtils.selectionLimit(selection)
                        val usePhotoPicker = selection.usePhotoPicker
                        // When setPendingResult returns false, the reply is finished with
                        // finishWithAlreadyActiveError and no intent is started.
                        if (!delegate.setPendingResult(options, null, pickerReply)) {
                            PickerDelegate.finishWithAlreadyActiveError(pickerReply)
                        } else {
                            val intent: Intent
                            // With usePhotoPicker set, the system media picker intent is built
                            // with the selection limit. Otherwise a GET_CONTENT intent for image
                            // types with ALLOW_MULTIPLE is used.
                            if (usePhotoPicker) {
                                val picker = MultipleMediaPicker(limit)
                                val activity: Activity = delegate.activity
                                val mediaType = SingleMediaPicker.ImageOnly.INSTANCE
                                val request = MediaRequest()
                                request.mediaType = mediaType
                                intent = picker.createIntent(activity, request)
                            } else {
                                intent = Intent("android.intent.action.GET_CONTENT")
                                intent.type = "image/*"
                                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                            }
                            // The request code given here is the one the activity's result
                            // callback receives for this pick.
                            delegate.activity.startActivityForResult(intent, 2346)
                        }
                    } else {
                        // A source type with ordinal 1 opens a single-image picker, and ordinal 0
                        // takes the camera path in the else-if below.
                        val ordinal = source.type.ordinal
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                val usePhotoPicker = selection.usePhotoPicker
                                // setPendingResult is called only after the branch is chosen, so
                                // the pending reply belongs to the request started right after it.
                                if (!delegate.setPendingResult(options, null, pickerReply)) {
                                    PickerDelegate.finishWithAlreadyActiveError(pickerReply)
                                } else {
                                    val intent: Intent
                                    if (usePhotoPicker) {
                                        val picker = SingleMediaPicker()
                                        val activity: Activity = delegate.activity
                                        val mediaType = SingleMediaPicker.ImageOnly.INSTANCE
                                        val request = MediaRequest()
                                        request.mediaType = mediaType
                                        intent = picker.createIntent(activity, request)
                                    } else {
                                        intent = Intent("android.intent.action.GET_CONTENT")
                                        intent.type = "image/*"
                                    }
                                    delegate.activity.startActivityForResult(intent, 2342)
                                }
                            }
                        } else if (!delegate.setPendingResult(options, null, pickerReply)) {
                            PickerDelegate.finishWithAlreadyActiveError(pickerReply)
                        } else {
                            // When permissionManager is null, the permission check evaluates to
                            // false and the camera is launched directly.
                            val permissionManager = delegate.permissionManager
                            // Ask for the camera permission first when it is declared but not yet granted.
                            if ((if (permissionManager == null) false else PickerUtils.needsCameraPermission((permissionManager as PickerDelegate.ActivityPermissionManager).activity)) &&
                                ContextPermissions.checkPermission(
                                    (delegate.permissionManager as PickerDelegate.ActivityPermissionManager).activity,
                                    "android.permission.CAMERA",
                                ) != 0
                            ) {
                                // ContextPermissions.checkPermission returns 0 for a granted
                                // permission, so this branch runs only when the permission is not
                                // granted. Only the permission request is sent here; the camera is
                                // not launched, and the pending reply set above stays open.
                                ActivityPermissionRequests.request(
                                    (delegate.permissionManager as PickerDelegate.ActivityPermissionManager).activity,
                                    arrayOf("android.permission.CAMERA"),
                                    2345,
                                )
                            } else {
                                delegate.launchCameraIntent()
                            }
                        }
                    }
                }
            }
            11 -> {
                // target must be a PathApiImpl so its context can be reached.
                val api = target as PathMessages.PathApi
                var list = ArrayList<Any?>()
                try {
                    val externalFilesDir: File? = (api as PathApiImpl).context.getExternalFilesDir(null)
                    // getExternalFilesDir can return null, for example when external storage is
                    // unavailable. In that case the reply carries a null path instead of an error.
                    list.add(0, externalFilesDir?.absolutePath)
                } catch (e: Throwable) {
                    list = PathMessages.wrapError(e)
                }
                reply.reply(list)
            }
            12 -> {
                val api = target as PrefsMessages.PrefsApi
                var list = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // Index 0 is the preference key and index 1 the Double value.
                val key = args[0] as String?
                val value = args[1] as Double?
                try {
                    val plugin = api as LegacyPrefs
                    // A null value makes the !! throw, and the catch turns that into an error
                    // reply instead of writing anything.
                    val encoded = value!!.toString()
                    // The double is stored as a string: the fixed prefix followed by
                    // value.toString(), for example 0.5 becomes the prefix plus "0.5". The boolean
                    // from commit(), which writes synchronously, is the reply value.
                    list.add(
                        0,
                        plugin.preferences.edit()
                            .putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + encoded).commit(),
                    )
                } catch (e: Throwable) {
                    list = PrefsMessages.wrapError(e)
                }
                reply.reply(list)
            }
            13 -> {
                val api = target as LauncherMessages.LauncherApi
                var list = ArrayList<Any?>()
                try {
                    (api as LauncherApiImpl).context.sendBroadcast(Intent("close action"))
                    list.add(0, null)
                } catch (e: Throwable) {
                    list = LauncherMessages.wrapError(e)
                }
                reply.reply(list)
            }
            14 -> {
                val api = target as VideoMessages.VideoApi
                var list = ArrayList<Any?>()
                val args = message as ArrayList<*>
                // Index 0 is the player id and index 1 the requested volume.
                val playerId = args[0] as Long?
                val volume = args[1] as Double?
                try {
                    val plugin = api as VideoPlugin
                    // A null id fails at the !! before any lookup, and the failure is replied as
                    // an error list.
                    val videoPlayer = plugin.playerFor(playerId!!)
                    // The volume is clamped to the range 0 to 1 before conversion: 1.5 becomes
                    // 1.0f, -0.2 becomes 0.0f and 0.4 stays 0.4f.
                    val clamped = Math.max(0.0, Math.min(1.0, volume!!.toDouble())).toFloat()
                    videoPlayer.player.setVolume(clamped)
                    list.add(0, null)
                } catch (e: Throwable) {
                    list = VideoMessages.wrapError(e)
                }
                reply.reply(list)
            }
            16 -> {
                // target must be the InstanceManager whose four collections are emptied; the reply
                // is a null result once all four are cleared.
                val instanceManager = target as InstanceManager
                val list: List<*> = try {
                    instanceManager.weakInstances.clear()
                    instanceManager.identifiers.clear()
                    instanceManager.strongInstances.clear()
                    instanceManager.weakReferencesToIdentifiers.clear()
                    ReplyLists.of(null)
                } catch (e: Throwable) {
                    ErrorLists.wrapError(e)
                }
                reply.reply(list)
            }
            17 -> {
                val args = message as List<Any?>
                // The first argument arrives as the AssetManagerWrapper object itself, and the
                // second is the asset name passed to lookupAsset.
                val assetManager = args[0] as AssetManagerWrapper
                val name = args[1] as String
                val list: List<*> = try {
                    ReplyLists.of(assetManager.lookupAsset(name))
                } catch (e: Throwable) {
                    ErrorLists.wrapError(e)
                }
                reply.reply(list)
            }
            18 -> {
                val api = target as ScriptChannelApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val channelName = args[1] as String
                val list: List<*> = try {
                    // The instance manager is reached through the proxy's registrar, so the proxy
                    // must hold a ProxyRegistrar.
                    val instanceManager = ((api as ScriptChannelProxy).registrar as ProxyRegistrar).instanceManager
                    val proxy = api as ScriptChannelProxy
                    // Registers a new ScriptChannel for channelName under the identifier sent from
                    // the caller, and that channel holds the same proxy.
                    instanceManager.addInstance(identifier, ScriptChannel(channelName, proxy))
                    ReplyLists.of(null)
                } catch (e: Throwable) {
                    ErrorLists.wrapError(e)
                }
                reply.reply(list)
            }
            19 -> {
                val args = message as List<Any?>
                val client = args[0] as ChromeClientApiImpl.ClientImpl
                val value = args[1] as Boolean
                val list: List<*> = try {
                    // Stores the boolean on the client, and the client later uses it as its
                    // synchronous return value.
                    client.synchronousReturnValue = value
                    ReplyLists.of(null)
                } catch (e: Throwable) {
                    ErrorLists.wrapError(e)
                }
                reply.reply(list)
            }
            20 -> {
                val api = target as StorageApi
                // The only argument is the identifier under which the WebStorage instance is
                // registered.
                val identifier = (message as List<Any?>)[0] as Long
                val list: List<*> = try {
                    // WebStorage.getInstance() returns the process-wide storage object, so every
                    // identifier registered here maps to that same instance.
                    api.registrar.instanceManager.addInstance(identifier, WebStorage.getInstance())
                    ReplyLists.of(null)
                } catch (e: Throwable) {
                    ErrorLists.wrapError(e)
                }
                reply.reply(list)
            }
            else -> {
                // Runs for every kind not listed above. The message holds a WebViewClient and the
                // boolean it should return from shouldOverrideUrlLoading.
                val args = message as List<Any?>
                val client = args[0] as WebViewClient
                val value = args[1] as Boolean
                val list: List<*> = try {
                    // Only the two client types from ClientProxy accept the value. Any other
                    // client throws IllegalStateException, which the catch below turns into an
                    // error reply.
                    if (client is ClientProxy.ClientImpl) {
                        client.returnValueForShouldOverrideUrlLoading = value
                    } else {
                        if (client !is ClientProxy.CompatClientImpl) {
                            throw IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                        }
                        client.returnValueForShouldOverrideUrlLoading = value
                    }
                    ReplyLists.of(null)
                } catch (e: Throwable) {
                    ErrorLists.wrapError(e)
                }
                reply.reply(list)
            }
        }
    }

    /**
     * Loads every active delivery context from the restorer's store and schedules each one again,
     * passing 1 to the scheduler. An empty store schedules nothing, and the block always returns
     * null.
     */
    override fun execute(): Any? {
        val restorer = target as WorkRestorer
        for (context: DeliveryContext in restorer.store.loadActiveContexts()) {
            restorer.scheduler.schedule(context, 1)
        }
        return null
    }

    /**
     * The registry in target is registered with the shared RegistryTracker before the entry is
     * attached to the task handle carried in value.
     */
    override fun dispatch(value: Any?, entry: Registry.Entry) {
        val registry = target as Registry
        val task = value as TaskHandle<Any?>
        RegistryTracker.INSTANCE.register(registry)
        task.attach(entry)
    }
}
