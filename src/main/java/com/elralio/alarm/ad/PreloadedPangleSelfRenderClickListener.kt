/*
 * Interaction listener for self-rendered Pangle alarm ads: shows and clicks are reported as pangle
 * alarm events, clicks then run onClick, and creative clicks do nothing.
 */
package com.elralio.alarm.ad

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd

class PreloadedPangleSelfRenderClickListener(private val onClick: () -> Unit) : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
        AdManager.reportAdEvent("alarm", "click", "pangle")
        onClick()
    }
    override fun onAdShow(ad: TTNativeAd?) {
        AdManager.reportAdEvent("alarm", "show", "pangle")
    }
    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {}
}
