/*
 * Builds the app when the activity is created. One Messenger comes first, then each plugin and web
 * view API object, and last a MessageChannel for every name in the handler map, so no channel can
 * be reached before all its targets exist. The web view API objects are all built over one
 * ProxyRegistrar, and the messaging pieces share one MessagingBridge. Activity results and
 * permission results go on to the picker's delegate only while the activity is neither finishing
 * nor destroyed.
 */
package app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import app.channel.ApiHandlerAdapter
import app.channel.PigeonMessageHandler
import app.channel.WebApiHandlerAdapter
import app.channel.WebViewMessageHandler
import channel.MethodHandler
import firebasecore.CorePlugin
import imagepicker.PickerPlugin
import launcher.LauncherApiImpl
import lookup.LookupApiImpl
import messaging.MessageChannel
import messaging.Messenger
import messaging.RegistrationClient
import messaging.TopicStore
import paths.PathApiImpl
import prefs.LegacyPrefs
import prefs.PrefsStore
import pushnotify.MessagingBridge
import pushserver.PushServer
import textures.TextureRegistry
import unnamed.ToggleApi
import video.VideoPlugin
import webview.ChromeClientApiImpl
import webview.CookieApiImpl
import webview.GeolocationCallbackProxy
import webview.HttpAuthApiImpl
import webview.InstanceManagerProxy
import webview.ListenerApiImpl
import webview.PermissionRequestApiImpl
import webview.ProxyRegistrar
import webview.ScriptChannelProxy
import webview.StorageApiImpl
import webview.ViewApiImpl
import unnamed.PigeonMessageHandler as UnnamedHandler

/**
 * The start: creates the messenger and every plugin, and registers each handler kind on a channel of
 * its own. This activity is the toggle (UPMH:0) and hands its results on to the picker.
 */
class MainActivity : Activity(), ToggleApi {
    /**
     * Each lateinit field is set in onCreate; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messenger: Messenger
    /**
     * Kept as a field because onActivityResult and onRequestPermissionsResult forward through it.
     */
    lateinit var picker: PickerPlugin
    lateinit var bridge: MessagingBridge
    lateinit var topics: TopicStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the plugins because VideoPlugin, ProxyRegistrar and the messaging
        // MethodHandler take it in their constructors.
        messenger = Messenger()
        // Plugins that need only a Context get the application context; the picker and launcher
        // are also given this activity.
        val context = applicationContext
        val core = CorePlugin(context)
        // Given this activity so its delegate can start pick activities whose results come back
        // here.
        picker = PickerPlugin(this)
        val lookup = LookupApiImpl(context)
        val legacyPrefs = LegacyPrefs(context)
        val prefsStore = PrefsStore(context)
        val paths = PathApiImpl(context)
        val launcher = LauncherApiImpl(context, this)
        // VideoPlugin gets the shared messenger and a new TextureRegistry of its own.
        val video = VideoPlugin(messenger, TextureRegistry())
        // One registrar serves every web view API object below, and its instanceManager is the
        // target of the webview.clear channel.
        val registrar = ProxyRegistrar(messenger)
        val permissions = PermissionRequestApiImpl(registrar)
        val cookies = CookieApiImpl(registrar)
        val httpAuth = HttpAuthApiImpl(registrar)
        val views = ViewApiImpl(registrar)
        val chromeClients = ChromeClientApiImpl(registrar)
        bridge = MessagingBridge(MethodHandler(messenger, "messaging"))
        // The registration client's message handler wraps the same bridge that holds the messaging
        // MethodHandler.
        topics = TopicStore(context, RegistrationClient(PushServer(), WebViewMessageHandler(0, bridge)))
        // Maps channel names to handlers. One target may serve several names through different
        // adapter kinds, each given the number passed here. The name video.create uses the
        // VideoPlugin itself, and two names get a null target.
        val handlers = mapOf(
            "core.deleteApp" to ApiHandlerAdapter(10, core),
            "core.initializeApp" to PigeonMessageHandler(7, core),
            "core.initializeCore" to WebViewMessageHandler(6, core),
            "core.setDataCollection" to UnnamedHandler(9, core),
            "picker.pickMedia" to ApiHandlerAdapter(12, picker),
            "picker.lostResult" to PigeonMessageHandler(8, picker),
            "picker.pickImages" to UnnamedHandler(10, picker),
            "lookup.resolve" to ApiHandlerAdapter(13, lookup),
            "lookup.source" to WebApiHandlerAdapter(10, lookup),
            "prefs.setStringList" to ApiHandlerAdapter(14, legacyPrefs),
            "prefs.setString" to WebApiHandlerAdapter(11, legacyPrefs),
            "prefs.getAll" to PigeonMessageHandler(9, legacyPrefs),
            "prefs.setBool" to WebViewMessageHandler(10, legacyPrefs),
            "prefs.setDouble" to UnnamedHandler(12, legacyPrefs),
            "prefs.async.setLong" to PigeonMessageHandler(10, prefsStore),
            "prefs.async.setStringList" to WebViewMessageHandler(11, prefsStore),
            "paths.filesDir" to WebViewMessageHandler(9, paths),
            "paths.externalFilesDir" to UnnamedHandler(11, paths),
            "launcher.openUrl" to WebApiHandlerAdapter(12, launcher),
            "launcher.launch" to WebViewMessageHandler(12, launcher),
            "launcher.closeWebView" to UnnamedHandler(13, launcher),
            "video.create" to video,
            "video.seekToNext" to ApiHandlerAdapter(15, video),
            "video.dispose" to WebApiHandlerAdapter(13, video),
            "video.setVolume" to UnnamedHandler(14, video),
            "toggle.isEnabled" to UnnamedHandler(0, this),
            "webview.geolocationInvoke" to ApiHandlerAdapter(16, GeolocationCallbackProxy(registrar)),
            "webview.permissionGrant" to ApiHandlerAdapter(17, permissions),
            "webview.permissionDeny" to PigeonMessageHandler(13, permissions),
            "webview.cookieManagerCreate" to PigeonMessageHandler(11, cookies),
            "webview.cookieAcceptThirdParty" to WebApiHandlerAdapter(14, cookies),
            "webview.cookiesRemoveAll" to WebViewMessageHandler(13, cookies),
            "webview.listenerCreate" to PigeonMessageHandler(12, ListenerApiImpl(registrar)),
            "webview.release" to WebApiHandlerAdapter(15, InstanceManagerProxy(registrar)),
            "webview.clear" to UnnamedHandler(16, registrar.instanceManager),
            "webview.httpAuthProceed" to WebApiHandlerAdapter(16, httpAuth),
            "webview.httpAuthCancel" to WebViewMessageHandler(14, httpAuth),
            "webview.scrollBy" to WebApiHandlerAdapter(17, views),
            "webview.scrollTo" to WebViewMessageHandler(15, views),
            "webview.chromeSyncReturnValue" to WebApiHandlerAdapter(18, chromeClients),
            "webview.chromeEnabled" to WebViewMessageHandler(16, chromeClients),
            "webview.chromeSynchronousReturnValue" to UnnamedHandler(19, chromeClients),
            "webview.assetLookup" to UnnamedHandler(17, null),
            "webview.scriptChannelCreate" to UnnamedHandler(18, ScriptChannelProxy(registrar)),
            "webview.storageCreate" to UnnamedHandler(20, StorageApiImpl(registrar)),
            "webview.clientReturnValue" to UnnamedHandler(21, null),
        )
        // Registration runs last, in the map's insertion order, with one MessageChannel on the
        // shared messenger for each name.
        for ((name, handler) in handlers) MessageChannel(messenger, name).setMessageHandler(handler)
    }

    /** On while the window keeps the screen on. */
    override fun isEnabled(): Boolean = window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /**
     * A result that arrives while currentDelegate returns null is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        picker.currentDelegate()?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Forwards permission results the same way onActivityResult forwards activity results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        picker.currentDelegate()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
