/*
 * Shows the first ad from a feed load inside the alarm's container and reports show and click
 * events to AdManager. Two flags shared with the caller control it: claimed lets a single load
 * result take the container, and finished stops the work once the caller is done. Template ads
 * render asynchronously and are inserted from the render callback, while self-rendered ads insert
 * their view at once. Both paths register the view for interaction, so a click is reported and
 * then runs onClick.
 */
package com.elralio.alarm.ad

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import java.util.concurrent.atomic.AtomicBoolean

class AlarmFeedAdListener(
    private val claimed: AtomicBoolean,
    private val finished: AtomicBoolean,
    private val container: ViewGroup,
    private val onClick: () -> Unit
) : TTAdNative.FeedAdListener {
    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
        Log.d("AdManager", "信息流广告加载成功, 数量=${ads?.size}")
        // This cheap early exit before claiming drops a result that arrives after another one or
        // after finish.
        if (claimed.get() || finished.get()) return
        // compareAndSet makes the claim atomic: if two results race, exactly one sees false and
        // goes on. An empty or null list returns without claiming, which leaves room for a later
        // result.
        if (ads.isNullOrEmpty() || !claimed.compareAndSet(false, true)) return
        val ad = ads[0]
        val manager = ad.mediationManager
        // A missing mediation manager counts as non-template and sends the ad down the self-render
        // path.
        val isExpress = manager?.isExpress ?: false
        Log.d("AdManager", "信息流广告类型: isExpress=$isExpress, manager=${manager != null}")

        // 模板广告走 ExpressRenderListener 渲染，自渲染广告直接使用 adView
        if (isExpress) {
            ad.setExpressRenderListener(object : TTNativeAd.ExpressRenderListener {
                override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                    Log.d("AdManager", "信息流模板广告渲染成功 view=${view != null} width=$width height=$height")

                    // Rendering finishes later, so finished is checked again here; the claim stays
                    // held even if this returns.
                    if (finished.get()) return
                        // 优先使用广告自带的视图
                        val renderView = ad.adView ?: view
                        if (renderView != null) {
                            // 注册广告点击交互事件
                            ad.registerViewForInteraction(
                                container,
                                mutableListOf(renderView),
                                null,
                                object : TTNativeAd.AdInteractionListener {
                                    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                                        AdManager.reportAdEvent("alarm", "click", "pangle")
                                        onClick()
                                    }

                                    override fun onAdShow(ad: TTNativeAd?) {
                                        AdManager.reportAdEvent("alarm", "show", "pangle")
                                    }

                                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {}
                                }
                            )

                            // Clears whatever the container held, then adds the ad at full width
                            // and its own height.
                            container.removeAllViews()
                            container.addView(renderView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        } else {
                            Log.e("AdManager", "信息流模板广告渲染后视图为空")
                        }
                }
            })
            // The view is inserted in onRenderSuccess, so this path returns right after starting
            // the render.
            ad.render()
            return
        }

        val adView = ad.adView
        Log.d("AdManager", "信息流自渲染广告 adView=${adView != null}")
        if (adView != null) {
            ad.registerViewForInteraction(
                container,
                mutableListOf(adView),
                null,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                        AdManager.reportAdEvent("alarm", "click", "pangle")
                        onClick()
                    }

                    override fun onAdShow(ad: TTNativeAd?) {
                        AdManager.reportAdEvent("alarm", "show", "pangle")
                    }

                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {}
                }
            )
            container.removeAllViews()
            container.addView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return
        }
        // Reached when a non-template ad has no view; the claim stays set, so later results are
        // still ignored.
        Log.e("AdManager", "信息流自渲染广告 adView 为空，暂不支持自渲染")
    }

    override fun onError(code: Int, message: String) {
        Log.e("AdManager", "穿山甲闹钟广告失败 $code $message")
    }
}
