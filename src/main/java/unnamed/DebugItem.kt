package unnamed

class DebugItem(
    private var key: String,
    private var value: String
) {
    /**
     * Copies the current key and value into a new KeyValueEntry.
     */
    fun toEntry(): KeyValueEntry {
        return KeyValueEntry(key, value)
    }
}
