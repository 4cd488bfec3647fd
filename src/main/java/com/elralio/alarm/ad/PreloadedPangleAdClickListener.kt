/*
 * Reports a Pangle alarm ad's show and click events; a click also runs onClick after the report
 * call, and creative clicks are ignored.
 */
package com.elralio.alarm.ad

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd

class PreloadedPangleAdClickListener(private val onClick: () -> Unit) : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(v: View?, ad: TTNativeAd?) {
        AdManager.reportAdEvent("alarm", "click", "pangle")
        onClick()
    }
    override fun onAdShow(ad: TTNativeAd?) {
        AdManager.reportAdEvent("alarm", "show", "pangle")
    }
    override fun onAdCreativeClick(v: View?, ad: TTNativeAd?) {}
}
