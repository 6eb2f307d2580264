/*
 * Runnable that preloads the "novel" channel, picking GeckoPreloadVf or GeckoPreload by the same
 * ad SDK check. One shared instance is posted at startup.
 */
package unnamed

internal class StartTask : Runnable {
    companion object {
        val instance = StartTask()
    }

    override fun run() {
        if (AdSdkDetector.isAdSdkPresent()) {
            GeckoPreloadVf.preloadChannels(listOf("novel"))
        } else {
            GeckoPreload.preloadChannels(listOf("novel"))
        }
    }
}
