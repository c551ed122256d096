package measurement

import android.content.Context
import config.CheckoutConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import storage.Storage

/** What a holder of the service hands out. */
interface ServiceHost {
    fun getContext(): Context
    fun getCheckoutConfig(): CheckoutConfig
    fun getStorage(): Storage
    fun getSession(): Session
    fun getNetwork(): Network
}

/** Owns the executor that the service's work runs on. */
class Network {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun shutdown() = executor.shutdown()
}

class Session

class Settings

class CheckoutState

class ResourceManager

class Features

interface ResponseCallback {
    fun onFailure(url: String, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}

interface RequestHandler {
    fun handleResponse(url: String, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}

/** Records each response's outcome (its status, or its error) under its URL in the service's storage. */
class RequestHandlerImpl(private val service: MeasurementService) : RequestHandler {
    override fun handleResponse(url: String, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) =
        service.storage.prefs.edit().putString(url, error?.toString() ?: "$status").apply()
}
