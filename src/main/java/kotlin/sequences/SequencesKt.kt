package kotlin.sequences

import java.util.Collections

/**
 * Returns a [List] containing all elements of the original sequence.
 */
public fun <T> Sequence<T>.toList(): List<T> {
    val list = ArrayList<T>()
    for (element in this) {
        list.add(element)
    }
    return when (list.size) {
        0 -> emptyList()
        1 -> Collections.singletonList(list[0])
        else -> list
    }
}
