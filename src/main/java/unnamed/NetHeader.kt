/*
 * Holds an immutable header name and value with value equality, so two instances are equal exactly
 * when both name and value match.
 */
package unnamed

class NetHeader(val name: String, val value: String) {

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other is NetHeader
                && name == other.name
                && value == other.value
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Combines both fields with the usual 31 multiplier, so equal pairs always hash alike, as
        // HashMap and HashSet require.
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "NetHeader(name=$name, value=$value)"
    }

}
