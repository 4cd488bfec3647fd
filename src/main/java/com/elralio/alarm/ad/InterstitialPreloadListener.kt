/*
 * Stores a loaded full-screen interstitial in AdManager for later use and schedules a retry when
 * the load fails.
 */
package com.elralio.alarm.ad

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class InterstitialPreloadListener : TTAdNative.FullScreenVideoAdListener {
    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        AdManager.preloadedInterstitialAd = ad
        Log.d("AdManager", "插屏-半屏广告预加载成功")
    }

    override fun onFullScreenVideoCached() {}

    /**
     * The load and cached callbacks write the same field, so whichever arrives last is kept.
     */
    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
        AdManager.preloadedInterstitialAd = ad
        Log.d("AdManager", "插屏-半屏广告缓存完成")
    }

    override fun onError(code: Int, message: String) {
        Log.e("AdManager", "插屏-半屏广告预加载失败 $code $message")
        AdManager.schedulePanglePreloadRetry()
    }
}
