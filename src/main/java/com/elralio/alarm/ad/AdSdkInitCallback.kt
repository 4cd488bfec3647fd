/*
 * Receives the ad SDK's initialization result: success marks AdManager ready, stores the SDK ad
 * manager and runs a preload that was requested too early; failure is only logged.
 */
package com.elralio.alarm.ad

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdSdk

class AdSdkInitCallback : TTAdSdk.Callback {
    override fun success() {
        AdManager.initialized = true
        AdManager.ttAdManager = TTAdSdk.getAdManager()
        Log.d("AdManager", "穿山甲SDK 初始化成功")
        if (AdManager.pendingPreload) {
            // The flag is cleared before preloading, so one request is served once.
            AdManager.pendingPreload = false
            AdManager.preloadPangleAdOnce()
        }
    }

    override fun fail(code: Int, msg: String) {
        Log.e("AdManager", "穿山甲SDK 初始化失败 $code $msg")
    }
}
