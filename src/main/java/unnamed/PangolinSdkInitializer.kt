/*
 * Sets up the host SDK from a PangolinConfig. The create overrides supply the logger, config,
 * network, reporting, UI, preference and A/B components to HostApplication. initialize runs the
 * base setup and optionally starts app log. It then creates the Docker instance and schedules
 * StartTask on the main thread. The dialog helper rebuilds its headers on each read from sdkConfig
 * and AbTestManager.version, so they pick up A/B results that arrive after startup.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Pangolin 的 SDK 启动器
 */
class PangolinSdkInitializer(private val pangolinConfig: PangolinConfig) : HostApplication() {
    companion object {
        val tag = SdkLogger.buildTag("PangolinDocker")
        /**
         * Package and native library names passed to Docker.create.
         */
        private val packageNames = arrayOf("com.bytedance.novel")
        private val libraryNames = arrayOf("libnovelencrypt.so")
    }


    override fun initialize(app: Context) {
        super.initialize(app)

        // 初始化 applog
        if (sdkConfig.initInnerApplog) {
            // App log is started only when sdkConfig asks for the built-in instance, keyed by the
            // host aid and channel.
            val config: AppLogConfig = AppLogConfig(sdkConfig.hostAid, sdkConfig.channel)
            config.setMode(0)
            config.setEnabled(true)
            AppLogInitializer.init(app, config)
        }

        // 初始化 docker
        initDocker(app)

        // The shared StartTask instance runs on the main looper 500 ms later, after initialize has
        // returned.
        Handler(Looper.getMainLooper()).postDelayed(StartTask.instance, 500L)

    }

    private fun initDocker(context: Context) {
        // Creates the Docker instance with fixed identifiers, version code 330 and version name
        // 3.3.0, plus the package and library lists.
        val docker = Docker.create(
            context,
            "YOUR_SDK_APP_ID",
            330L,
            "3.3.0",
            packageNames,
            libraryNames
        )
        // The channel and host aid come from sdkConfig once the instance exists.
        docker.getSettings().setChannel(sdkConfig.channel)
        docker.putParam("host_appid", sdkConfig.hostAid)
    }

    override fun createLogger(): LogSink {
        return LogAdapter()
    }

    override fun createSdkConfig(): SdkConfig {
        // Copies the PangolinConfig fields into AppConfig by position, so the order must match the
        // constructor. The last argument is a fixed version string that matches the one given to
        // Docker.
        return AppConfig(
            pangolinConfig.appId,
            pangolinConfig.appName,
            pangolinConfig.version,
            pangolinConfig.sdkType,
            pangolinConfig.channel,
            pangolinConfig.isDebuggable,
            pangolinConfig.isOffline,
            pangolinConfig.siteId,
            pangolinConfig.preAdCodeId,
            pangolinConfig.midAdCodeId,
            pangolinConfig.excitingAdCodeId,
            pangolinConfig.interstitialCodeId,
            pangolinConfig.bannerAdCodeId,
            "3.3.0"
        )
    }

    override fun createDialogHelper(): DialogToast {
        return object : AndroidDialogHelper(appContext) {
            /**
             * Built anew on every read from the current HostApplication instance; if there is no
             * instance or no sdkConfig, the map stays empty.
             */
            override val extraHeaders: HashMap<String, String>
                get() = HashMap<String, String>().also { map ->

                    val instance = HostApplication.findInstance()
                    val sdkConfig = instance?.sdkConfig
                    if (sdkConfig != null) {
                        map["aid"] = sdkConfig.hostAid
                        map["app_name"] = sdkConfig.appName
                        // The device id and extra become empty strings when the preference store
                        // is missing.
                        val deviceInfo = HostApplication.findInstance()?.preferenceStore
                        map["device_id"] = deviceInfo?.getDeviceId() ?: ""
                        map["bd_did"] = deviceInfo?.getExtra() ?: ""
                        map["channel"] = "_quick_app_fallback_20210811"
                        map["novel_version"] = sdkConfig.novelVersion
                        map["pangolin_version"] = SdkVersionReader.sdkVersion
                        map["novel_host"] = "_pangolin_quick_app_"
                        // version_code and version_name both carry the app version name.
                        map["version_code"] = sdkConfig.appVersionName
                        map["version_name"] = sdkConfig.appVersionName
                        map["device_platform"] = "android"
                        map["release_branch"] = "feature_330_insert_ad_f6c4af427"
                        // Empty until AbTestManager has loaded a non-empty version.
                        map["novel_ab_vids"] = AbTestManager.version
                    }
                }

            /**
             * Returns the preload channel version JSON from GeckoPreloadVf when the ad SDK is
             * present, else from GeckoPreload.
             */
            override val tag: String
                get() {
                    return if (AdSdkDetector.isAdSdkPresent())
                        GeckoPreloadVf.getChannelVersionJson()
                    else
                        GeckoPreload.getChannelVersionJson()
                }
        }
    }

    /**
     * Like the other factories here, returns a new instance on each call.
     */
    override fun createHttpEngine(): HttpEngine {
        return NovelNetFactory()
    }

    override fun createEventReporter(): JsBridgeHandler {
        return AppLogEventReporter()
    }

    override fun createViewHost(): ViewHost {
        return UiProxy()
    }

    override fun createEventTracker(): Monitor {
        return EventListenerImpl()
    }

    override fun createPreferenceStore(): AppLogParams {
        return AppLogParams()
    }

    override fun createAbInfoProvider(): AbstractStringCallback {
        return CoverAbTestLoader()
    }
}
