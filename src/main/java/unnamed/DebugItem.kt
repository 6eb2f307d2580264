package unnamed

class DebugItem(
    private var key: String,
    private var value: String
) {
    /**
     * Copies the current key and value into a new DebugEntry.
     */
    fun toEntry(): DebugEntry {
        return DebugEntry(key, value)
    }
}
