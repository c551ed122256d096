/*
 * Pairs each web view API interface with a class that holds the shared ProxyRegistrar. None of
 * these interfaces declares a method, so the implementations only carry the registrar.
 */
package webview

interface CookieApi

class CookieApiImpl(val registrar: ProxyRegistrar) : CookieApi

interface PermissionRequestApi

class PermissionRequestApiImpl(val registrar: ProxyRegistrar) : PermissionRequestApi

interface GeolocationCallbackApi

class GeolocationCallbackProxy(val registrar: ProxyRegistrar) : GeolocationCallbackApi

interface HttpAuthApi

class HttpAuthApiImpl(val registrar: ProxyRegistrar) : HttpAuthApi

interface ViewApi

class ViewApiImpl(val registrar: ProxyRegistrar) : ViewApi

interface InstanceManagerApi

class InstanceManagerProxy(val registrar: ProxyRegistrar) : InstanceManagerApi

/**
 * The only interface here that exposes the registrar, so StorageApiImpl must override it.
 */
interface StorageApi {
    val registrar: ProxyRegistrar
}

class StorageApiImpl(override val registrar: ProxyRegistrar) : StorageApi
