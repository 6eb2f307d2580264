package unnamed

/**
 * True if either n() set is empty, or the larger contains the smaller. Example: {a,b} with {a} is
 * true, and {a,b} with {c} is false.
 */
fun isCompatible(subWith: awy, other: awy): Boolean {
    val size = other.n().size
    val size1 = subWith.n().size
    if (size == 0 || size1 == 0) {
        return true
    }

    var (jsonObject1, jsonObject2) = (if (size > size1) {
        Pair(other, subWith)
    } else {
        Pair(subWith, other)
    })

    val allKeys1 = jsonObject1.n()
    val allKeys2 = jsonObject2.n()

    return allKeys1.containsAll(allKeys2)
}
