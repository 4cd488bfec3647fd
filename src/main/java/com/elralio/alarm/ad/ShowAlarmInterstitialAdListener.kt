/*
 * Handles the alarm interstitial load result: a loaded ad is shown through
 * AdManager.showInterstitial with done, while cache events and errors are only logged.
 */
package com.elralio.alarm.ad

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import java.util.concurrent.atomic.AtomicBoolean

class ShowAlarmInterstitialAdListener(
    private val finished: AtomicBoolean,
    private val activity: Activity,
    private val done: () -> Unit
) : TTAdNative.FullScreenVideoAdListener {
    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        Log.d("AdManager", "半屏插屏广告加载成功")
        // finished is read when the ad arrives, so a load that completes after the caller finished
        // shows nothing.
        if (!finished.get()) {
            AdManager.showInterstitial(ad, activity, done)
        }
    }

    override fun onFullScreenVideoCached() {}

    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
        Log.d("AdManager", "半屏插屏广告缓存完成")
    }

    override fun onError(code: Int, msg: String) {
        Log.e("AdManager", "半屏插屏广告加载失败 $code $msg")
    }
}
