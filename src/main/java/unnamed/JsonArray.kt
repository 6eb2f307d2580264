/*
 * Joins the string forms of a JSONArray's elements with a separator.
 */
package unnamed

import org.json.JSONArray

fun JSONArray.join(split: String): String {
    return when (this.length()) {
        0 -> ""
        1 -> this[0].toString()
        else -> {
            val builder: StringBuilder = StringBuilder()
            for (i in 0 until this.length()) {
                builder.append(this[i]).append(split)
            }
            // Only the separator appended after the last element is dropped, so [1,"a",2] joined
            // with "," gives "1,a,2".
            builder.removeSuffix(split).toString()
        }
    }
}
