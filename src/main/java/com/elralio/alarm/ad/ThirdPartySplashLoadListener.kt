/*
 * Pangle splash load callback: the first successful load claims the slot, shows the ad full-screen
 * over the activity and schedules done. Load or render failures call done only while the slot is
 * unclaimed. claimed, splashContainer and done are shared with the creating code.
 */
package com.elralio.alarm.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** 第三方开屏广告(穿山甲): 加载回调 */
internal class ThirdPartySplashLoadListener(
    private val claimed: AtomicBoolean,
    private val activity: Activity,
    private val splashContainer: AtomicReference<FrameLayout?>,
    private val done: () -> Unit,
) : TTAdNative.CSJSplashAdListener {

    override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd?) {
        // compareAndSet lets only one success display an ad; a null ad or an already-claimed slot
        // returns without touching the view.
        if (csjSplashAd == null || !claimed.compareAndSet(false, true)) return
        csjSplashAd.setSplashAdListener(ThirdPartySplashAdListener(done))
        val container = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        splashContainer.set(container)
        csjSplashAd.showSplashView(container)
        (activity.window.decorView as ViewGroup).addView(container)
        // done fires 3000 ms after display even without a click.
        Handler(Looper.getMainLooper()).postDelayed({ done() }, 3000)
    }

    override fun onSplashLoadFail(err: CSJAdError?) {
        Log.e("AdManager", "穿山甲开屏失败 ${err?.code}")
        // Once claimed, a failure leaves ending the splash to the shown ad's click and the timer.
        if (!claimed.get()) done()
    }

    override fun onSplashRenderFail(ad: CSJSplashAd?, err: CSJAdError?) {
        if (!claimed.get()) done()
    }

    override fun onSplashRenderSuccess(ad: CSJSplashAd?) { }
}
