/*
 * Holds one immutable string key with its string value; the class is open for subclassing.
 */
package unnamed

open class KeyValueEntry(val key : String, val value: String)
