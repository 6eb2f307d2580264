/*
 * Entry point for the host app: setup, the channel fragment, the image loader and the debug flag
 * are all reached through this object.
 */
package unnamed

import android.content.Context
import android.support.v4.app.Fragment

import com.bytedance.novel.channel.NovelSupportFragment
import com.bytedance.novel.data.source.NovelDataSource
import com.bytedance.novel.data.source.impl.DefaultDataSource
import com.bytedance.novel.pangolin.image.INovelImageLoader

object NovelFacade {
    private val logTag = SdkLogger.buildTag("Pangolin")

    /**
     * 初始化
     * @param docker PangolinSdkInitializer
     * @param app Context
     */
    fun init(docker: PangolinSdkInitializer, app: Context) {
        // Both calls receive the application context instead of app, so passing an Activity here
        // still hands them an app-wide context.
        SdkController.start(docker, app.applicationContext)
        NovelDataSource.setDefaultSource(DefaultDataSource(app.applicationContext))
    }

    /**
     * 获取频道 TAB Fragment
     * @return Fragment
     */
    fun createFragment(): Fragment = NovelSupportFragment()

    /**
     * 设置图片加载器
     *
     * @param imageLoader
     */
    fun setImageLoader(imageLoader: INovelImageLoader) {
        ImageLoaderHolder.setImageLoader(imageLoader)
    }

    // 是否是Debug模式
    fun isDebugMode(): Boolean {
        return SdkFlags.enabled
    }

}
