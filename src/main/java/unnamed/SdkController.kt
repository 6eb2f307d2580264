package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.novel.data.source.DataSource

object SdkController {
    private var ready2: Boolean = false
    private var started2: Boolean = false

    fun isReady(): Boolean {
        return ready2
    }

    fun isStarted(): Boolean {
        return started2
    }

    fun start(docker: SdkRuntime, app: Context) {
        if (started2) {
            return
        }
        SdkRuntime.install(docker, app)
        NovelModuleLoader.initSdk()
        started2 = true
    }

    @Synchronized
    fun openUri(context: Context, uri: Uri, extras: Bundle?, dataSource: DataSource?) {
        if (started2) {
            NovelUriRouter().route(context, uri, extras, dataSource)
        }
    }
}
