/*
 * Takes the first ad from a Pangle feed preload and stores it in AdManager, then renders it early
 * (express) or keeps its view (self-render); no ad or a load error goes to
 * AdManager.schedulePanglePreloadRetry.
 */
package com.elralio.alarm.ad

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd

class PanglePreloadFeedListener : TTAdNative.FeedAdListener {

    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        // A null list and an empty list both give no ad.
        val ad = ads?.firstOrNull()
        if (ad == null) {
            AdManager.schedulePanglePreloadRetry()
            return
        }

        AdManager.preloadedFeedAd = ad
        Log.d("AdManager", "穿山甲广告预加载成功，开始提前渲染")

        // Express 广告：先设置渲染监听，再开始渲染
        val isExpress = ad.getMediationManager()?.isExpress() == true
        if (isExpress) {
            ad.setExpressRenderListener(PanglePreloadRenderListener(ad))
            ad.render()
        } else {
            // 自渲染
            val adView = ad.adView
            // A self-render ad without a view leaves preloadedFeedView unchanged, though
            // preloadedFeedAd is already set.
            if (adView != null) {
                AdManager.preloadedFeedView = adView
                Log.d("AdManager", "穿山甲广告（自渲染）预加载成功")
            }
        }
    }

    override fun onError(code: Int, message: String) {
        Log.e("AdManager", "穿山甲广告预加载失败 $code $message")
        AdManager.schedulePanglePreloadRetry()
    }
}
