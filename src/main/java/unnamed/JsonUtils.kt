package unnamed

import com.google.gson.JsonObject

/**
 * True if either keySet() is empty, or the larger contains the smaller. Example: {a,b} with {a} is
 * true, and {a,b} with {c} is false.
 */
fun isCompatible(subWith: JsonObject, other: JsonObject): Boolean {
    val size = other.keySet().size
    val size1 = subWith.keySet().size
    if (size == 0 || size1 == 0) {
        return true
    }

    var (jsonObject1, jsonObject2) = (if (size > size1) {
        Pair(other, subWith)
    } else {
        Pair(subWith, other)
    })

    val allKeys1 = jsonObject1.keySet()
    val allKeys2 = jsonObject2.keySet()

    return allKeys1.containsAll(allKeys2)
}
