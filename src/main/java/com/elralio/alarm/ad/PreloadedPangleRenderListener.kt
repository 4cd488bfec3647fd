/*
 * After a preloaded express Pangle ad renders, registers its view for interaction, then makes it
 * the container's only child; shows and clicks are reported, and clicks also run onClick.
 */
package com.elralio.alarm.ad

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

class PreloadedPangleRenderListener(private val ad: TTFeedAd, private val container: ViewGroup, private val onClick: () -> Unit) : TTNativeAd.ExpressRenderListener {
    override fun onRenderSuccess(adView: View?, w: Float, h: Float, isExpress: Boolean) {
        // The ad's own view is preferred over the rendered one; with neither, nothing is shown.
        val feedView = ad.adView ?: adView ?: return
        ad.registerViewForInteraction(container, mutableListOf(feedView), null, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(v: View?, ad: TTNativeAd?) {
                AdManager.reportAdEvent("alarm", "click", "pangle")
                onClick()
            }
            override fun onAdShow(ad: TTNativeAd?) {
                AdManager.reportAdEvent("alarm", "show", "pangle")
            }
            override fun onAdCreativeClick(v: View?, ad: TTNativeAd?) {}
        })
        container.removeAllViews()
        // Width fills the container; height follows the ad.
        container.addView(feedView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
