/*
 * Tracks SDK startup and routes URIs once the SDK has started. start runs only once: it installs
 * the runtime and initializes modules before setting started, so a setup that throws can be
 * retried. openUri ignores calls made before start.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.novel.data.source.DataSource

object SdkController {
    private var ready: Boolean = false
    private var started: Boolean = false

    fun isReady(): Boolean {
        return ready
    }

    fun isStarted(): Boolean {
        return started
    }

    fun start(docker: SdkRuntime, app: Context) {
        if (started) {
            return
        }
        SdkRuntime.install(docker, app)
        NovelModuleLoader.initSdk()
        started = true
    }

    @Synchronized
    fun openUri(context: Context, uri: Uri, extras: Bundle?, dataSource: DataSource?) {
        if (started) {
            NovelUriRouter().route(context, uri, extras, dataSource)
        }
    }
}
