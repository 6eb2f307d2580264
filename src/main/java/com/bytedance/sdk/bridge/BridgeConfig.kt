/*
 * Immutable bridge settings made through Builder. The defaults are debug off, app name
 * "nativeapp", cache on, retry off and logging off. Each setter returns the builder for chaining.
 * build copies the current values, so the builder can be changed and built again.
 */
package com.bytedance.sdk.bridge

/**
 * The bridge's settings; [appName] is the scheme of bridge message URLs.
 */
class BridgeConfig private constructor(
    val debugEnabled: Boolean,
    val appName: String,
    val enableCache: Boolean,
    val retryEnabled: Boolean,
    val logEnabled: Boolean
) {
    class Builder {
        private var debugEnabled = false
        private var appName = "nativeapp"
        private var enableCache = true
        private var retryEnabled = false
        private var logEnabled = false

        fun setDebugEnabled(debugEnabled: Boolean) = apply { this.debugEnabled = debugEnabled }

        fun setAppName(appName: String) = apply { this.appName = appName }

        fun setEnableCache(enableCache: Boolean) = apply { this.enableCache = enableCache }

        fun setRetryEnabled(retryEnabled: Boolean) = apply { this.retryEnabled = retryEnabled }

        fun setLogEnabled(logEnabled: Boolean) = apply { this.logEnabled = logEnabled }

        fun build() = BridgeConfig(debugEnabled, appName, enableCache, retryEnabled, logEnabled)
    }
}
