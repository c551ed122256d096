package messaging

/** A pending topic change: [op] "S" subscribes, "U" unsubscribes. */
data class TopicOperation(val op: String, val topic: String) {
    val serialized get() = "$op!$topic"
}
