// Stand-in for the app engine's texture registry: the surfaces that the other side shows.
package textures

/** Hands out surface producers, each under an id of its own. */
class TextureRegistry {
    private var nextId = 0L

    fun createSurfaceProducer() = SurfaceProducer(nextId++)

    /** A surface that a player draws into, shown by the other side under [id]. */
    class SurfaceProducer(val id: Long) {
        var released = false
        @JvmField var callback: Any? = null

        /** Takes what to tell of the surface's changes; null clears it. */
        fun setCallback(callback: Any?) {
            this.callback = callback
        }

        fun release() {
            released = true
        }
    }
}
