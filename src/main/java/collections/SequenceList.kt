package collections

/** A list that never changes once built. */
class ImmutableSequence<T>(items: List<T>) : List<T> by items

/** Builds immutable sequences. */
object SequenceList {
    /** A cursor over no items. */
    val EMPTY_CURSOR: ListIterator<Nothing> = emptyList<Nothing>().listIterator()

    class Builder<T> {
        private val items = ArrayList<T>()

        fun add(item: T) = apply { items.add(item) }

        fun build() = ImmutableSequence(items.toList())
    }
}
