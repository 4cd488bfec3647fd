package com.elralio.alarm.ad

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/**
 * Reports an interstitial's show and click; done runs only on a click, while close, completion and
 * skip never call it.
 */
class ShowInterstitialListener(private val done: () -> Unit) : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    override fun onAdShow() {
        AdManager.reportAdEvent("alarm", "show", "pangle")
    }

    override fun onAdVideoBarClick() {
        AdManager.reportAdEvent("alarm", "click", "pangle")
        done()
    }

    override fun onAdClose() {}
    override fun onVideoComplete() {}
    override fun onSkippedVideo() {}
}
