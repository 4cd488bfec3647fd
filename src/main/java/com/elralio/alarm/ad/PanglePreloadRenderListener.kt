/*
 * Keeps a feed ad's rendered view in AdManager once its template render succeeds, for later
 * display.
 */
package com.elralio.alarm.ad

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

class PanglePreloadRenderListener(private val ad: TTFeedAd) : TTNativeAd.ExpressRenderListener {
    override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
        // Prefers the ad's own view, then the rendered one; if both are null it returns and keeps
        // any earlier stored view.
        AdManager.preloadedFeedView = ad.adView ?: view ?: return
        Log.d("AdManager", "穿山甲广告预渲染成功")
    }
}
