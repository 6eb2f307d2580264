package unnamed

import com.google.gson.JsonObject

/**
 * True if either keySet() is empty, or the larger contains the smaller. Example: {a,b} with {a} is
 * true, and {a,b} with {c} is false.
 */
fun isCompatible(subWith: JsonObject, other: JsonObject): Boolean {
    val otherSize = other.keySet().size
    val subWithSize = subWith.keySet().size
    if (otherSize == 0 || subWithSize == 0) {
        return true
    }

    var (larger, smaller) = (if (otherSize > subWithSize) {
        Pair(other, subWith)
    } else {
        Pair(subWith, other)
    })

    val largerKeys = larger.keySet()
    val smallerKeys = smaller.keySet()

    return largerKeys.containsAll(smallerKeys)
}
