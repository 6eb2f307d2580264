/*
 * Forwards every chapter change from the flow controller to BannerManager, so the newly entered
 * chapter is marked read. The manager is looked up through the client on first use and then
 * reused.
 */
package unnamed

import com.belnevio.reader.lib.model.PageData

class BannerPageListener(client: ReaderClientWrapper) : FlowListener() {

    private var client: ReaderClientWrapper = client
    private val bannerMgr: BannerManager by lazy { getBannerManager() }

    override fun onChapterChanged(
        currentData: PageData,
        oldChapterId: String,
        changeType: ReaderEvents.ChangeType?
    ) {
        bannerMgr.markChapterRead(currentData.chapterId)
    }

    private fun getBannerManager(): BannerManager {
        return client.getManager(BannerManager::class.java)
    }

}
