/*
 * Pangle splash display listener: show and click each report a splash event tagged pangle via
 * AdManager.reportAdEvent; click also calls done, and close does nothing.
 */
package com.elralio.alarm.ad

import com.bytedance.sdk.openadsdk.CSJSplashAd

/** 第三方开屏广告(穿山甲): 展示/点击监听 */
internal class ThirdPartySplashAdListener(
    private val done: () -> Unit,
) : CSJSplashAd.SplashAdListener {
    override fun onSplashAdShow(ad: CSJSplashAd?) {
        AdManager.reportAdEvent("splash", "show", "pangle")
    }

    override fun onSplashAdClick(ad: CSJSplashAd?) {
        AdManager.reportAdEvent("splash", "click", "pangle")
        done()
    }

    override fun onSplashAdClose(ad: CSJSplashAd?, type: Int) { }
}
