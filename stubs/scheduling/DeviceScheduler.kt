// Stand-in for the device's job scheduler: it keeps the upload jobs until the device would run them.
package scheduling

import transport.DeliveryContext

/** The pending upload job of each context, with its attempt; a context scheduled again replaces its job. */
class DeviceScheduler {
    val jobs = LinkedHashMap<DeliveryContext, Int>()

    fun schedule(context: DeliveryContext, attempt: Int) {
        jobs[context] = attempt
    }
}
