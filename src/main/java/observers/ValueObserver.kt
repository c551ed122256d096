package observers

/** Told each new value, such as a refreshed push token. */
interface ValueObserver {
    fun onValue(message: Any?)
}
