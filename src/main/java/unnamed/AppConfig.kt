/*
 * Builds an SdkConfig from app, build, mode, site and ad slot settings, reordering the arguments
 * into the superclass order and supplying a fixed empty string for its fifth parameter.
 */
package unnamed

class AppConfig(
    appId: String, appName: String, appVersionName: String,
    versionCode: Int, channel: String, debug: Boolean,
    testMode: Boolean,
    siteId: String,
    preAdCodeId: String,
    midAdCodeId: String,
    excitingAdCodeId: String,
    interstitialCodeId: String,
    bannerAdCodeId: String,
    novelVersion: String) : SdkConfig(
        appName,
        channel,
        appVersionName,
        versionCode,
        "",
        appId,
        debug,
        testMode,
        siteId,
        preAdCodeId,
        midAdCodeId,
        excitingAdCodeId,
        interstitialCodeId,
        bannerAdCodeId,
        novelVersion)
