/*
 * Builds the bridge configuration once, on first use, taking the registered BridgeService's config
 * when it returns one.
 */
package unnamed

import com.bytedance.sdk.bridge.BridgeConfig
import com.bytedance.sdk.bridge.api.BridgeService

object BridgeConfigHolder {
    private val debugEnabled = false
    private var bridgeAppName = "nativeapp"
    private var enableCache = true
    private val bridgeService = ServiceManager.getService(BridgeService::class.java)

    val bridgeConfig: BridgeConfig

    init {
        // Fallback when the service is absent or returns null: app name "nativeapp", cache on, and
        // debug, retry and logging off.
        bridgeConfig = bridgeService?.initBridgeConfig() ?: BridgeConfig.Builder()
        .setDebugEnabled(debugEnabled)
        .setAppName(bridgeAppName)
        .setEnableCache(enableCache)
        .setRetryEnabled(false)
        .setLogEnabled(false).build()
    }
}
