package transport

/** Where events go: the backend that receives them. */
data class DeliveryContext(val backend: String)
