// Stand-in for the push server: issues tokens and keeps each token's topics.
package pushserver

import android.os.Bundle
import java.util.UUID

class PushServer {
    val topics = HashMap<String, MutableSet<String>>()

    /** Issues a new token; the answer is the registration bundle. */
    @Synchronized
    fun register(): Bundle = Bundle().apply {
        putString("registration_id", UUID.randomUUID().toString().also { topics[it] = HashSet() })
    }

    /** Adds [topic] to the topics of [token], or removes it. */
    @Synchronized
    fun update(token: String, subscribe: Boolean, topic: String) {
        val set = topics.getValue(token)
        if (subscribe) set.add(topic) else set.remove(topic)
    }
}
