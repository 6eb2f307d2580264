/*
 * Process-wide cache of the signed-in user's VIP info, reached through inst. refreshUserInfo
 * fetches only when the user id changed or the info is missing or older than 10 seconds, and it
 * cancels an earlier request. isVip answers from the cache and starts a refresh on a user switch,
 * while isVipAsync requests afresh for each subscriber when logged in. isUserChanged both tests
 * and stores lastUserId, so each change is reported once.
 */
package unnamed

import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.novel.data.VipInfo
import com.bytedance.novel.data.request.RequestVipInfo
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class VipInfoManager private constructor() {
    private var pendingRequest: Disposable? = null
    private var vipInfo:VipInfo? = null
    private var lastUpdateTime:Long = 0L
    private var lastUserId:String? = ""

    /**
     * Synchronized so that the info and its timestamp are stored together; the stamp is also
     * copied onto the info object.
     */
    @Synchronized fun updateVipInfo(info:VipInfo) {
        vipInfo = info
        lastUpdateTime = SystemClock.elapsedRealtime()
        vipInfo!!.lastUpdateTime = lastUpdateTime
    }

    fun refreshUserInfo() {
        if (!isUserChanged() && !isVipInfoExpired()) {
            SdkLogger.logInfo("NovelSdk.NewUserManager", "ignore updateUserInfo")
            return
        }
        SdkLogger.logInfo("NovelSdk.NewUserManager", "updateUserInfo")
        // Keeps one refresh in flight by disposing the older request before its result lands.
        pendingRequest?.takeUnless { it.isDisposed }?.dispose()

        val hasLogin = SdkRuntime.getInstance().getPreferenceStore().isLoggedIn()
        if (!hasLogin) {
            vipInfo = null
        } else {
            pendingRequest = RequestVipInfo().asyncRun(0).subscribe(Consumer {
                updateVipInfo(it)
            }, Consumer {
                SdkLogger.logDebug("NovelSdk.NewUserManager", "update vip info error:$it")
            })
        }
    }

    fun isVip(): Boolean {
        if (!isLoggedIn()) {
            // 用户登出后 重置一下userid, 不然下次登陆的时候引起用户变化
            lastUserId = ""
            return false
        }
        // A switched user drops the previous user's info, so the refresh runs and nothing of theirs is read.
        if (isUserChanged()) {
            vipInfo = null
            // Inside refreshUserInfo, isUserChanged now returns false because lastUserId was just
            // stored, so the cleared vipInfo is what lets the refresh run. The result arrives
            // later, so this call returns false.
            refreshUserInfo()
        }
        return vipInfo?.isVip == 1
    }

    fun isVipAsync(): Single<Boolean> {
        SdkLogger.logInfo("NovelSdk.NewUserManager", "refreshVipInfo req net")
        val obs = SingleOnSubscribe<Boolean> { emitter ->
            val hasLogin = SdkRuntime.getInstance().getPreferenceStore().isLoggedIn()
            if (!hasLogin) {
                emitter.onSuccess(false)
                return@SingleOnSubscribe
            }
            // Not kept in pendingRequest, so refreshUserInfo never disposes it.
            RequestVipInfo().asyncRun(0).subscribe(Consumer {
                updateVipInfo(it)
                emitter.onSuccess(it.isVip == 1)
            }, Consumer {
                SdkLogger.logDebug("NovelSdk.NewUserManager", "isVipAsync update vip info error:$it")
                emitter.onError(it)
            })
        }
        return Single.create(obs)
    }

    private fun isVipInfoExpired(): Boolean {
        // Measured with elapsedRealtime, so wall-clock changes don't affect the 10000 ms limit.
        return vipInfo == null || (SystemClock.elapsedRealtime() - lastUpdateTime) > 10000
    }

    companion object {
        val inst: VipInfoManager by lazy { VipInfoManager() }
    }

    private fun isLoggedIn(): Boolean {
        return SdkRuntime.getInstance().getPreferenceStore().isLoggedIn()
    }

    /**
     *
     * @return true 用户发生了变化
     */
    private fun isUserChanged() : Boolean {
        val curUserId = SdkRuntime.getInstance().getPreferenceStore()?.getUserId()
        // "" then "" is no change; "a" then "a" is none and "a" then "b" is one; "" to "42" or
        // "42" to "" is always a change. Each branch stores the current id.
        return if (TextUtils.isEmpty(curUserId) && TextUtils.isEmpty(lastUserId)) {
            // 之前没用户，现在也没用户
            lastUserId = curUserId
            false
        } else if(!TextUtils.isEmpty(curUserId) && !TextUtils.isEmpty(lastUserId)) {
            // 之前有用户，现在也有用户
            val changed = !TextUtils.equals(curUserId, lastUserId)
            lastUserId = curUserId
            changed
        } else {
            lastUserId = curUserId
            true
        }
    }
}
