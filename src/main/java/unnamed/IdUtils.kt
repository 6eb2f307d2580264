/*
 * Parses decimal id strings into BigInteger for reports. For example, "123" gives 123, while "12a"
 * gives null instead of throwing.
 */
package unnamed

import java.math.BigInteger

/**
 * Ids as numbers for the event reports.
 */
object IdUtils {
    /**
     * A bad id gives null (a throw would drop the whole report), so the field is left out.
     */
    fun toBigInteger(id: String): BigInteger? {
        return try {
            BigInteger(id)
        } catch (e: NumberFormatException) {
            null
        }
    }
}
