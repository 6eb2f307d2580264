/*
 * Manages banner data for the reader. It lazily reads a banner entry from the reader configuration
 * and keeps a record of which chapters have been marked read. BannerPageListener calls
 * markChapterRead on every chapter change, and onDestroy clears that record. The client must be
 * attached before bannerInfo or storageMgr is first read, because both resolve managers through
 * it.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.novel.data.item.NovelChapterInfo
import com.bytedance.novel.data.storage.NovelChapterInfoStorage
import com.bytedance.novel.data.storage.StorageManager
import com.bytedance.novel.data.storage.getStorageImpl

class BannerManager : BaseManager() {

    private val tag: String = "NovelSdk.banner.BannerManager"

    /**
     * Computed once on first access; a null result is cached as well, so later config changes are
     * not seen.
     */
    private val bannerInfo : BannerInfo? by lazy {
        loadBannerInfo()
    }

    private val retryLimit: Int = 5

    private val batchSize : Int = 2

    private val readChapterIds: HashSet<String> = HashSet()

    private val pendingChapterIds : HashSet<String> = HashSet()

    companion object

    /**
     * Returns null when the config has no banner object, when image_url or jump_schema is empty,
     * or when reading throws; only the no-object and exception cases reach the final warning.
     */
    private fun loadBannerInfo(): BannerInfo? {
        var ret: BannerInfo? = null
        val config = client.getManager(ReaderConfigManager::class.java).bannerConfig
        try {
            val banner = config.optJSONObject("banner")
            if (banner != null) {
                //提取banner关键字段信息
                val imgUrl = banner.optString("image_url")
                val schema = banner.optString("jump_schema")
                if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(schema)) {
                    SdkLogger.logWarning(tag, "there is banner setting info $banner")
                    ret = BannerInfo(imgUrl, schema)
                } else {
                    NovelLogger.instance.log(tag, "getBannerInfo is null:" + banner.toString())
                    return null
                }
            }
        } catch (ex: java.lang.Exception) {
            NovelLogger.instance.log(tag, "getBannerInfo error:$ex")
        }
        if (ret == null) {
            SdkLogger.logWarning(tag, "there is no banner setting info")
        }
        return ret
    }

    private val storageMgr: StorageManager by lazy {
        client.getManager(StorageManager::class.java)
    }

    /**
     * Each chapter id is handled once until onDestroy; the cached chapter info is read only to log
     * its title, which logs as null when the chapter is not cached.
     */
    fun markChapterRead(chapterId: String) {
        if (readChapterIds.contains(chapterId)) {
            return
        }
        val chapterInfoStorageImpl = getStorageImpl(NovelChapterInfoStorage::class.java)
        val chapterInfo: NovelChapterInfo? = chapterInfoStorageImpl.getCache(chapterId)
        SdkLogger.logWarning(tag, "mark read chapter ${chapterInfo?.getTitle()}")
        readChapterIds.add(chapterId)
    }

    override fun onDestroy() {
        super.onDestroy()
        readChapterIds.clear()
    }

    override fun init() {
    }
}
