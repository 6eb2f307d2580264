package unnamed

import android.content.Context
import android.os.Handler
import android.os.Message

/**
 * 免广告监听
 */
class FreeAdMonitor(context: Context) : Handler.Callback {
    companion object {
        private const val KEY_FREE_AD_TIME = "key_long_novel_free_ad_time_l"
        private const val LOG_TAG = "NovelSdk.ad.FreeAdMonitor"
        private const val FREE_AD_STATE_INIT = 0
        private const val FREE_AD_STATE_NORMAL = 1
    }

    private var store: KeyValueStore? = null
    private var freeAdEndTime: Long = 0
    private var freeAdState = FREE_AD_STATE_INIT

    init {
        // If no BUSINESS service is registered, store stays null. In that case the end time is
        // neither read nor persisted.
        val provider = ServiceRegistry.getService<NovelBusinessService>("BUSINESS")
        if (provider != null) {
            store = provider.createPreferences(context, provider.getSdkAppId(), "")
        }
        freeAdEndTime = getFreeAdEndTime()
        // The end time is wall-clock time (System.currentTimeMillis), so it is compared against that
        // same clock. (It was on the elapsedRealtime scale, which restarts at boot, so a persisted end
        // time outlived a reboot by the previous uptime.)
        if (freeAdEndTime > System.currentTimeMillis()) {
            freeAdState = FREE_AD_STATE_NORMAL
        }
    }

    fun release() {
    }

    fun startFreeAd(freeDuration: Int) {
        freeAdState = FREE_AD_STATE_NORMAL
        // Seconds become milliseconds, e.g. 30 at time 1_000_000 gives 1_030_000.
        // toLong() comes before the multiply so large durations do not overflow Int.
        freeAdEndTime = System.currentTimeMillis() + freeDuration.toLong() * 1000
        saveFreeAdEndTime(freeAdEndTime)
    }

    /**
     * This uses the in-memory field, not the stored value.
     */
    fun isFreeAdActive(): Boolean {
        return freeAdEndTime > System.currentTimeMillis()
    }

    fun getFreeAdEndTime(): Long {
        // This reads the persisted value. With no store it returns 0, which always counts as
        // inactive.
        return if (store != null) {
            store!!.getLong(KEY_FREE_AD_TIME, 0)
        } else 0
    }

    private fun saveFreeAdEndTime(value: Long) {
        if (store != null) {
            store!!.putLong(KEY_FREE_AD_TIME, value)
            store!!.commit()
        } else {
            NovelLogger.log(LOG_TAG, "putFreeAdTimeStamp error")
        }
    }

    override fun handleMessage(message: Message): Boolean {
        return true
    }
}
