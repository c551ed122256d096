package unnamed

/** The toggle that the other side reads (UPMH:0); the start's activity implements it. */
interface ToggleApi {
    fun isEnabled(): Boolean
}
