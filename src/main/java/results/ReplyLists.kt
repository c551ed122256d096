package results

/** A success reply: the one value in a list. */
object ReplyLists {
    @JvmStatic
    fun of(value: Any?): List<Any?> = listOf(value)
}
