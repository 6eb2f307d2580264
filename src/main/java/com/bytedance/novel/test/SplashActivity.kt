/*
 * Entry screen that, once any required policy consent is given, builds the SDK config and
 * initialises NovelFacade. It sets the image loader, registers debug headers from stored
 * preferences, and then opens MainActivity.
 */
package com.bytedance.novel.test

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.webkit.WebView
import unnamed.PangolinConfig
import unnamed.DebugItem
import unnamed.DebugManager
import unnamed.DefaultImageLoader
import unnamed.NovelFacade
import unnamed.PangolinSdkInitializer
import unnamed.PolicyDialog

class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the policy dialog is needed, initialisation waits for its callback, so nothing in
        // the SDK runs before the user answers.
        if (PolicyDialog.shouldShowPolicy(this)) {
            PolicyDialog(this) {
                initSdkAndStartMain()
            }.show()
        } else {
            initSdkAndStartMain()
        }
    }

    private fun initSdkAndStartMain() {
        val config = PangolinConfig.Builder()
                .setAppId("YOUR_APP_ID")
                .setChannel("NovelPangolinDemo")
                .setVersion("3.2.0")
                .setSdkType(320)
                .setAppName("_quick_app_fallback_20210811")
                .setDebuggable(true)
                .setOffline(true)
                .setUserId("YOUR_USER_ID")
                .setDeviceId("YOUR_DEVICE_ID")
                .setRegion("YOUR_REGION")
                .setToken("YOUR_TOKEN")
                .setExtra("YOUR_EXTRA")
                .setLogTag("YOUR_LOG_TAG")
                .build()
        val novelSdkInitializer = PangolinSdkInitializer(config)
        NovelFacade.init(novelSdkInitializer, this)

        NovelFacade.setImageLoader(DefaultImageLoader())
        val spPpe = getSharedPreferences("ppe", Context.MODE_PRIVATE)
        // A missing preference, or a null preferences object, gives an empty string, so x-tt-env
        // is always registered, possibly with an empty value.
        val ppe = spPpe?.getString("ppe", "") ?: ""
        DebugManager.addDebugItem(DebugItem("x-tt-env", ppe))
        // x-use-ppe is added only when a stored value exists.
        if (ppe.isNotEmpty()) {
            DebugManager.addDebugItem(DebugItem("x-use-ppe", "1"))
        }
        // WebView debugging needs both the SDK debug mode and a debuggable application build.
        if(NovelFacade.isDebugMode() && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish()
    }

}
