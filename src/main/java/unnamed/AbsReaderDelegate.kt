/*
 * Base for reader delegates that keep the host activity, a presenter and a theme index. getColor
 * looks up palette colors for the most recently set theme index. release destroys the presenter
 * and drops the activity.
 */
package unnamed

import android.app.Activity
import com.bytedance.novel.view.BasePresenter

abstract class AbsReaderDelegate constructor(activity: Activity?, val client: ReaderClient) {

    /**
     * Starts from readerConfig.theme as given; only updateThemeIndex changes it.
     */
    var themeIndex: Int = client.config.theme
        private set

    private var presenter: BasePresenter? = null

    var activity: Activity? = activity
        private set

    /** 绑定宿主 presenter */
    fun setPresenter(basePresenter: BasePresenter?) {
        this.presenter = basePresenter
    }

    open fun bindPresenter(basePresenter: BasePresenter) {
        presenter = basePresenter
    }


    open fun release() {
        presenter?.destroy()
        activity = null
    }

    open fun updateThemeIndex(theme: Int) {
        themeIndex = theme
    }

    /**
     * Passes themeIndex and alpha straight to ThemeColors, so a theme or type above 5 yields 0.
     */
    open fun getColor(colorType: Int, alpha: Float = 1f): Int {
        return ThemeColors.getThemeColor(themeIndex, colorType, alpha)
    }
}
