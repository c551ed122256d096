// Stand-in for the push SDK's entry point.
package com.google.firebase.messaging

class FirebaseMessaging {
    companion object {
        /** The shared instance. */
        @JvmField
        val m = FirebaseMessaging()
    }
}
