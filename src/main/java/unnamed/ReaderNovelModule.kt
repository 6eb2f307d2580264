/*
 * Wires reader services when the SDK initializes: it maps the chapter callback type to a no-op
 * implementation, initializes disk storage with the app context, starts the stay-time recorder and
 * tags one network path for monitoring. The static provider and intercept-callback lists are only
 * handed out as copies, so callers cannot change the shared lists.
 */
package unnamed

import com.bytedance.novel.data.request.NetInterceptor
import com.bytedance.novel.data.storage.v2.DiskStorage

class ReaderNovelModule : NovelModule() {
    companion object {
        private val providers: ArrayList<BaseProvider> = arrayListOf()
        private val interceptCallbacks: ArrayList<InterceptCallback> = arrayListOf()

        fun getProvidersCopy() = ArrayList(providers)
        fun getInterceptCallbacksCopy() = ArrayList(interceptCallbacks)
    }

    override fun onNovelModuleCreate(context: NovelModuleContext?) {
    }

    override fun onSDKInit() {
        super.onSDKInit()
        // The base onSDKInit runs first, then the no-op callback is registered before storage,
        // timing and monitoring start.
        ClassRegistry.register(ChapterCallback::class.java, NoOpChapterCallback::class.java)
        DiskStorage.getInstance().init(SdkRuntime.getInstance().appContext)
        StayTimeRecorder.getInstance().start()
        registerNetMonitor()
    }

    private fun registerNetMonitor() {
        // Requests to this path are monitored under the given name.
        NetInterceptor.monitorReq("/api/novel/account/v1/vip/info/", "net_vip_info")
    }
}
