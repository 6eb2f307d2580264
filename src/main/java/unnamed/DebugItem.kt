package unnamed

class DebugItem(
    private var key: String,
    private var value: String
) {
    /**
     * Copies the current key and value into a new KeyValuePair2.
     */
    fun toEntry(): KeyValuePair2 {
        return KeyValuePair2(key, value)
    }
}
