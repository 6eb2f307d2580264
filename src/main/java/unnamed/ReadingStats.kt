/*
 * Keeps per-section and per-novel visit counts and total reading time in a key-value store, keyed
 * by a fixed prefix, the tag and the item id. Each record call adds one visit plus the duration
 * divided by 1000, then commits. The getters return 0 for absent entries or a missing store.
 */
package unnamed

class ReadingStats(private val storage: KeyValueStore?, private val tag: String = "") {

    /**
     * Parts are joined with no separator: tag a and key 42 give reading_times_sectiona42.
     */
    private fun sectionTimesKey(key: String) = "reading_times_section" + tag + key

    private fun sectionLongKey(key: String) = "reading_long_section" + tag + key

    private fun novelTimesKey(key: String) = "reading_times_novel" + tag + key

    private fun novelLongKey(key: String) = "reading_long_novel" + tag + key

    fun recordSection(key: String?, duration: Long) {
        if (storage == null || key == null) {
            return
        }
        var times = sectionTimesKey(key)
        val longKey = sectionLongKey(key)
        storage.putLong(times, storage.getLong(times, 0) + 1)
        // Integer division drops the remainder: a duration of 1999 adds 1, and anything under 1000
        // adds 0 while still counting a visit.
        storage.putLong(longKey, storage.getLong(longKey, 0) + duration / 1000)
        storage.commit()
    }

    fun getSectionTimes(itemId: String): Long {
        return storage?.getLong(sectionTimesKey(itemId), 0) ?: 0L
    }

    fun getSectionLongTime(itemId: String): Long {
        return storage?.getLong(sectionLongKey(itemId), 0) ?: 0L
    }

    fun recordNovel(key: String?, duration: Long) {
        if (storage == null || key == null) {
            return
        }
        var times = novelTimesKey(key)
        val longKey = novelLongKey(key)
        storage.putLong(times, storage.getLong(times, 0) + 1)
        storage.putLong(longKey, storage.getLong(longKey, 0) + duration / 1000)
        storage.commit()
    }

    fun getNovelTimes(novelId: String): Long {
        return storage?.getLong(novelTimesKey(novelId), 0) ?: 0L
    }

    fun getNovelLongTime(novelId: String): Long {
        return storage?.getLong(novelLongKey(novelId), 0) ?: 0L
    }

    companion object

}
