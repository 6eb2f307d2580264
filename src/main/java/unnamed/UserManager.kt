/*
 * Holds VIP data and classifies users as old or new using a flag in the client's key-value
 * storage. VIP updates are stored locally and forwarded to VipInfoManager, whose answer isVip
 * returns.
 */
package unnamed

import com.bytedance.novel.data.VipInfo
import com.bytedance.novel.data.storage.StorageManager

class UserManager : BaseManager() {

    companion object {
        private val TAG: String = "NovelSdk.UserManager"
    }

    private var vipInfo: VipInfo
    private var userType = UserType.UN_KNOW

    init {
        vipInfo = VipInfo()
    }

    fun updateVipInfo(vipInfo: VipInfo) {
        SdkLogger.logInfo(TAG, "updateVipInfo ${vipInfo.isVip}")
        this.vipInfo = vipInfo
        VipInfoManager.inst.updateVipInfo(vipInfo)
    }

    /**
     * 是否是VIP用户
     * @return Boolean true 是VIP，false 不是VIP
     */
    fun isVip() = VipInfoManager.inst.isVip()

    /**
     * With overwrite false, the flag is set and OLD_USER is returned without reading it. With
     * overwrite true, the flag is read before being set, so only the first such call on fresh
     * storage returns NEW_USER.
     */
    fun resolveUserType(overwrite: Boolean): UserType {
        val kvEditor = client.getManager(StorageManager::class.java).kvEditor
        if (!overwrite) {
            kvEditor.putBoolean("key_boolean_is_old_user", true)
            return UserType.OLD_USER
        } else {
            val isOldUser = kvEditor.getBoolean("key_boolean_is_old_user", false)
            kvEditor.putBoolean("key_boolean_is_old_user", true)
            // A stored flag means an old user; a first run is a new one.
            return if (isOldUser) {
                UserType.OLD_USER
            } else {
                UserType.NEW_USER
            }
        }
    }

    override fun init() {
    }

}
