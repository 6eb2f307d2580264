/*
 * Joins strings with a separator, e.g. ["a","b"] with "-" gives "a-b"; a single element comes back
 * unchanged.
 */
package unnamed

inline fun Array<String>.join(separator: String): String{
    return when(this.size){
        0 -> ""
        1 -> this[0]
        else -> {
            val buffer = StringBuilder()
            this.forEach {
                buffer.append(it).append(separator)
            }
            buffer.removeSuffix(separator).toString()
        }
    }
}
