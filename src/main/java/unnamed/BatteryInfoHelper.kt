/*
 * Keeps one shared battery reading and refreshes it at most once a minute through a background
 * read. The lazy singleton triggers a first refresh when it is created. Each refreshBatteryInfo
 * call may start a new read, but it returns a copy of the value already held, so the fresh level
 * appears only on later calls. Until the first read lands, the value is 0.
 */
package unnamed

import android.content.Context
import android.os.BatteryManager
import android.os.SystemClock
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BatteryInfoHelper private constructor() {
    private var lastUpdateTime = 0L
    private var batteryDisposable: Disposable? = null
    private val batteryInfo = BatteryInfo()

    init {
        //首次创建时触发更新
        val context = SdkRuntime.getInstance().appContext
        refreshBatteryInfo(context)
    }

    companion object {
        val inst: BatteryInfoHelper by lazy { BatteryInfoHelper() }
    }

    fun refreshBatteryInfo(context: Context): BatteryInfo {
        updateBattery(context)
        // The copy holds the level as it stands now, not the result of the read just started, and
        // callers cannot change the shared instance.
        return batteryInfo.copy()
    }

    fun cancelBatteryUpdate() {
        if (batteryDisposable?.isDisposed == false) {
            batteryDisposable?.dispose()
        }
    }

    private fun updateBattery(context: Context) {
        //距上次刷新超过1分钟时重新获取电量
        val now = SystemClock.elapsedRealtime()
        // Refreshes are throttled. For example, with the last refresh at 100000 ms and a call at
        // 150000 ms, the gap is 50000, so no read starts.
        if (now - lastUpdateTime > 60_000) {
            lastUpdateTime = now

            //取消已在执行的任务
            cancelBatteryUpdate()

            batteryDisposable = createBatteryObservable(context)
                .subscribe({
                    // Because of observeOn, this write happens on the main thread.
                    batteryInfo.value = it.value
                }, {
                    SdkLogger.logDebug("NovelSdk.battery", "updateBattery error:$it")
                })
        }
    }

    private fun createBatteryObservable(context: Context): Observable<BatteryInfo> {
        return Observable.create<BatteryInfo> {
            val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batteryInfo = BatteryInfo().apply {
                // The capacity percentage becomes a fraction, so 85 is stored as 0.85.
                value = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) / 100f
            }
            SdkLogger.logDebug("NovelSdk.battery", "requestBatteryInfo finish:${batteryInfo.value}")
            it.onNext(batteryInfo)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
