/*
 * Keeps a process-wide tally of seconds spent per calendar day, keyed by yyyy-MM-dd. start() loads
 * the saved map on an IO thread, then on the main thread replaces the in-memory map, trimmed to
 * the newest 30 days when more than 40 are stored. addStayTime adds to today's entry and writes
 * the whole map to disk after every call. Calls made before the load finishes update the initial
 * empty map, which the loaded one then replaces.
 */
package unnamed

import com.bytedance.novel.base.StayTimeRecorderDisk
import com.bytedance.novel.data.storage.v2.DiskStorage
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date

class StayTimeRecorder private constructor() {

    companion object {
        private val instances = lazy {
            StayTimeRecorder()
        }

        fun getInstance() = instances.value

    }

    inner class DayRecord(val date: String, val count: Int) {
        /**
         * Turns the date key back into epoch millis so records can be ordered; a key that does not
         * parse throws.
         */
        val timeMillis = SimpleDateFormat("yyyy-MM-dd").parse(date).time
    }

    // key: date, value: stay seconds
    private var recorder = HashMap<String, Int>()
    private var disposable: Disposable? = null
    private var loaded = false

    fun start() {
        loadFromDisk()
    }

    /* millis */
    fun addStayTime(stayTime: Long) {
        // Milliseconds are cut to whole seconds, so 2500 ms adds 2, and under 1000 ms adds 0 but
        // still creates today's entry.
        val key = todayKey()
        val value = recorder[key]
        if (value != null) {
            @Suppress("UsePropertyAccessSyntax")
            recorder.put(key, value + (stayTime / 1000).toInt())
        } else {
            @Suppress("UsePropertyAccessSyntax")
            recorder.put(key, (stayTime / 1000).toInt())
        }

        saveToDisk()
    }

    private fun todayKey(): String {
        return SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
    }

    private fun loadFromDisk() {
        if (loaded) return

        // Cancels an earlier load that is still running before starting another.
        if (disposable?.isDisposed == false) disposable?.dispose()

        disposable = Single.create(DiskLoader)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.recorder?.let { map ->
                        recorder = trimRecorderFor(map)
                    }
                    loaded = true
                }, ErrorLogger)
    }

    private object DiskLoader : SingleOnSubscribe<StayTimeRecorderDisk> {
        override fun subscribe(it: SingleEmitter<StayTimeRecorderDisk>) {
            // A missing record makes the !! throw, which ErrorLogger receives; loaded stays false,
            // so a later start() tries again.
            it.onSuccess(DiskStorage.getInstance().get("stay_time_record", StayTimeRecorderDisk::class.java)!!)
        }

    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            SdkLogger.logDebug("NovelSdk.NovelStayTimeRecorder","loadFromDisk error:$error")
        }

    }

    private fun saveToDisk() {
        val disk = StayTimeRecorderDisk()
        disk.recorder = HashMap<String, Int>(recorder)
        DiskStorage.getInstance().put("stay_time_record", disk)
    }

    private fun trimRecorderFor(recorder: HashMap<String, Int>): HashMap<String, Int> {
        // Example: 45 stored days are sorted newest first and only the first 30 are kept, while 40
        // or fewer pass through unchanged.
        if (recorder.size > 40) {
            val list = arrayListOf<DayRecord>()
            recorder.forEach { entry ->
                list.add(DayRecord(entry.key, entry.value))
            }

            if (list.size > 1) {
                list.sortWith(RecordComparator)
            }

            list.subList(0, 30).let {
                val map = HashMap<String, Int>()
                it.forEach { dayRecord ->
                    map[dayRecord.date] = dayRecord.count
                }
                return map
            }
        }
        return recorder
    }

    private object RecordComparator : Comparator<DayRecord> {
        override fun compare(lhs: DayRecord, rhs: DayRecord): Int {
            // The arguments are swapped so that later dates sort first.
            return compareValues(rhs.timeMillis, lhs.timeMillis)
        }
    }

}
