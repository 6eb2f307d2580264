// Stand-in for the offline web-package preloader (Gecko): not the real one. It downloads no packages; it only
// remembers which channels were asked for, and reports no package versions.
package unnamed

open class GeckoPreloadBase {
    val preloaded = mutableListOf<String>()

    fun preloadChannels(channels: List<String>) {
        preloaded.addAll(channels)
    }

    fun getChannelVersionJson(): String = "{}"
}

object GeckoPreload : GeckoPreloadBase()

object GeckoPreloadVf : GeckoPreloadBase()
