package collections

/** A list that never changes once built. */
class ImmutableSequence<T>(items: List<T>) : List<T> by items

/** Builds immutable sequences. */
object SequenceList {
    class Builder<T> {
        private val items = ArrayList<T>()

        fun add(item: T) = apply { items.add(item) }

        fun build() = ImmutableSequence(items.toList())
    }
}
