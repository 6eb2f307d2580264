package unnamed

/**
 * Open so it can be subclassed; key and value never change.
 */
open class KeyValuePair2(val key : String, val value: String)
