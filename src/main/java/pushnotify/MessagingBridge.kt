package pushnotify

import channel.MethodHandler

/** Push messaging's way to the app's other side: calls on its method [channel]. */
class MessagingBridge(val channel: MethodHandler)
