/*
 * Routes a kind number and a target object to many callback interfaces. kind chooses the branch in
 * dispatchEvent and handleMessage, and each method casts target to the type it drives.
 * Platform-channel calls reach handleMessage as positional argument lists and are applied to a
 * plugin, a WebView object or an Android view. Each is answered with one reply holding either a
 * result list or a wrapped error. The remaining methods serve single interfaces: forwarding picker
 * errors, buffering and writing subtitle cue samples, recording events dropped after too many
 * retries, and relaying player events to listeners.
 */
package app.channel

import android.database.Cursor
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import analytics.AnalyticsCallback
import messaging.MessageChannel
import messaging.Reply
import collect.Lists
import errors.ErrorLists
import imagepicker.PickerDelegate
import launcher.LauncherApiImpl
import launcher.LauncherMessages
import locate.Locator
import lookup.LookupApiImpl
import lookup.LookupMessages
import media.EventFlags
import media.MediaInfo
import media.PlayerApi
import metrics.DroppedEvent
import prefs.LegacyPrefs
import prefs.PrefsMessages
import store.EventStore
import stream.StreamReader
import subtitle.CueSerializer
import subtitle.CueTrackWriter
import subtitle.TimedCues
import util.ListenerRegistry
import util.ValueConsumer
import video.VideoMessages
import video.VideoPlugin
import webview.CookieApi
import webview.HttpAuthApi
import webview.InstanceManagerApi
import webview.InstanceManagerProxy
import webview.ProxyRegistrar
import webview.ViewApi
import webview.ChromeClientApi
import webview.ChromeClientApiImpl

/**
 * Only dispatchEvent and handleMessage read kind; in the other methods target alone decides the
 * behavior.
 */
class WebApiHandlerAdapter(@JvmField val kind: Int, @JvmField val target: Any?): ListenerRegistry.IterationEvent, ListenerRegistry.Event, androidx.media3.exoplayer.rtsp.b_2.a_2,
    ValueConsumer, EventStore.Query, StreamReader.Callback, PickerDelegate.ErrorCallback, MessageChannel.Handler {
    override fun notifyFailure(str: String?) {
        (target as PickerDelegate).handleError(str)
    }

    /**
     * Encodes each cue batch with its duration into a sample and always appends it to
     * writer.samples. It is also written at once when no output start time is set or the cue
     * starts at or after it. Example: with outputStartTimeUs 5,000,000, a cue at 4,000,000 is only
     * stored, while one at 5,000,000 is stored and written.
     */
    override fun accept(o: Any?) {
        val writer = target as CueTrackWriter
        val cueInfo = o as TimedCues
        val startTimeUs = cueInfo.startTimeUs
        val cues = cueInfo.cues
        val durationUs = cueInfo.durationUs
        val data = CueSerializer.encode(durationUs, cues)
        val sample = CueTrackWriter.Sample(startTimeUs, data)
        writer.samples.add(sample)
        val outputStartTimeUs: Long = writer.outputStartTimeUs
        // -9223372036854775807L marks an unset start time
        if (outputStartTimeUs == -9223372036854775807L || cueInfo.startTimeUs >= outputStartTimeUs) {
            writer.writeSample(sample)
        }
    }

    /**
     * Uses the same cursor walk as ApiHandlerAdapter.apply, but each row is recorded with reason
     * MAX_RETRIES_REACHED.
     */
    override fun apply(db: Any?): Nothing? {
        val store = target as EventStore
        val cursor = db as Cursor
        while (cursor.moveToNext()) {
            val i = cursor.getInt(0)
            val string = cursor.getString(1)
            store.recordDropped(i, DroppedEvent.Reason.MAX_RETRIES_REACHED, string)
        }
        return null
    }

    /**
     * Kind 1 sends the snapshot's status, and kind 2 the MediaInfo itself, to a
     * PlayerApi.Listener.
     */
    override fun dispatchEvent(listener: Any?) {
        when (kind) {
            1 -> {
                val snapshot = target as PlaybackSnapshot
                (listener as PlayerApi.Listener).onSnapshotChanged(snapshot.status)
            }
            2 -> {
                val info = target as MediaInfo
                (listener as PlayerApi.Listener).onMediaInfo(info)
            }
            else -> {
                (listener as AnalyticsCallback).javaClass
            }
        }
    }

    /**
     * Decodes message by position for the branch chosen by kind, and unmatched kinds fall to the
     * chrome-client branch. Every branch catches Throwable from its call and replies with a
     * wrapped error, so one reply goes out per message once the argument casts succeed.
     */
    override fun handleMessage(message: Any?, reply: Reply) {
        when (kind) {
            10 -> {
                val api = target as LookupMessages.LookupApi
                var wrapped = ArrayList<Any?>()
                try {
                    // This branch ignores message; the lookup runs on the source held by the
                    // implementation.
                    val source = (api as LookupApiImpl).source
                    wrapped.add(0, Locator.find(source))
                } catch (t: Throwable) {
                    wrapped = LookupMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            11 -> {
                val api = target as PrefsMessages.PrefsApi
                var wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val key = args[0] as String?
                val value = args[1] as String?
                try {
                    // key and value are passed to handlePair as they are, nulls included.
                    wrapped.add(0, (api as LegacyPrefs).handlePair(key, value))
                } catch (t: Throwable) {
                    wrapped = PrefsMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            12 -> {
                val api = target as LauncherMessages.LauncherApi
                var wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val str = args[0] as String?
                val flag = args[1] as Boolean?
                val primaryOptions = args[2] as LauncherMessages.PrimaryOptions?
                val extraOptions = args[3] as LauncherMessages.ExtraOptions?
                try {
                    // All four arguments are nullable and are forwarded unchanged to open.
                    wrapped.add(0, (api as LauncherApiImpl).open(str, flag, primaryOptions, extraOptions))
                } catch (t: Throwable) {
                    wrapped = LauncherMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            13 -> {
                val api = target as VideoMessages.VideoApi
                var wrapped = ArrayList<Any?>()
                val playerId = (message as ArrayList<*>)[0] as Long?
                try {
                    val plugin = api as VideoPlugin
                    // Teardown runs in this order: player, surface producer, its callback, then
                    // the map entry. If any step throws, the later steps are skipped and the entry
                    // stays in players, while the error goes back wrapped in the reply.
                    val entry = plugin.playerFor(playerId!!)
                    entry.player.release()
                    entry.surfaceProducer.release()
                    entry.surfaceProducer.setCallback(null)
                    plugin.players.remove(playerId)
                    wrapped.add(0, null)
                } catch (t: Throwable) {
                    wrapped = VideoMessages.wrapError(t)
                }
                reply.reply(wrapped)
            }
            14 -> {
                val api = target as CookieApi
                val args = message as List<Any?>
                val manager = args[0] as CookieManager
                val view = args[1] as WebView
                val accept = args[2] as Boolean
                var wrapped: Any?
                try {
                    // The setting applies only to the WebView passed in, through the CookieManager
                    // from the same message.
                    manager.setAcceptThirdPartyCookies(view, accept)
                    wrapped = Lists.wrap(null)
                } catch (t: Throwable) {
                    wrapped = ErrorLists.wrapError(t)
                }
                reply.reply(wrapped)
            }
            15 -> {
                val api = target as InstanceManagerApi
                val identifier = (message as List<Any?>)[0] as Long
                var wrapped: Any?
                try {
                    val registrar = (api as InstanceManagerProxy).registrar as ProxyRegistrar
                    // Releases the instance by identifier and passes the registrar's token with
                    // it.
                    registrar.instanceManager.release(identifier, registrar.token)
                    wrapped = Lists.wrap(null)
                } catch (t: Throwable) {
                    wrapped = ErrorLists.wrapError(t)
                }
                reply.reply(wrapped)
            }
            16 -> {
                val api = target as HttpAuthApi
                val args = message as List<Any?>
                val handler = args[0] as HttpAuthHandler
                val username = args[1] as String
                val password = args[2] as String
                var wrapped: Any?
                try {
                    // Answers the pending HTTP auth challenge with the supplied credentials.
                    handler.proceed(username, password)
                    wrapped = Lists.wrap(null)
                } catch (t: Throwable) {
                    wrapped = ErrorLists.wrapError(t)
                }
                reply.reply(wrapped)
            }
            17 -> {
                val api = target as ViewApi
                val cargs = message as List<Any?>
                val view = cargs[0] as View
                val dx = cargs[1] as Long
                val dy = cargs[2] as Long
                var voidResult: Any?
                try {
                    // toInt keeps only the low 32 bits, so a dx of 4,294,967,306 (2^32 + 10)
                    // scrolls by 10.
                    val intX = dx.toInt()
                    val intY = dy.toInt()
                    view.scrollBy(intX, intY)
                    voidResult = Lists.wrap(null)
                } catch (t: Throwable) {
                    voidResult = ErrorLists.wrapError(t)
                }
                reply.reply(voidResult)
            }
            else -> {
                val api = target as ChromeClientApi
                val nArgs = message as List<Any?>
                val client = nArgs[0] as ChromeClientApiImpl.ClientImpl
                val value = nArgs[1] as Boolean
                var unitResult: Any?
                try {
                    // Only stores the boolean on the client object; nothing else is called.
                    client.syncReturnValue = value
                    unitResult = Lists.wrap(null)
                } catch (t: Throwable) {
                    unitResult = ErrorLists.wrapError(t)
                }
                reply.reply(unitResult)
            }
        }
    }

    override fun handleReady(o: Any?, flags: EventFlags) {
        val player = target as PlayerImpl
        val listener = o as PlayerApi.Listener
        listener.onEvents()
    }
}
