/*
 * Runs every ad the alarm app shows: a launch splash, an ad on the alarm ringing page and an
 * optional half-screen interstitial, and reports show and click events for them. Each slot races a
 * self-run ad against a Pangle ad from TTAdSdk. The self-run ad is fetched on an IO coroutine and
 * delivered back on the main thread, and a shared AtomicBoolean decides which ad claims the slot.
 * init or initFromContext must run first, because they record the application context, create the
 * image and video cache directories and start the SDK. Alarm-page material is preloaded into this
 * object's fields, taken and cleared when the page opens, then loaded again, with up to three
 * timed retries for each source.
 */
package com.elralio.alarm.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A process-wide singleton whose mutable fields have no locking; the shown callbacks that change
 * them run on the main thread.
 */
object AdManager {
    private const val TAG = "AdManager"
    private const val API_BASE = "https://api.example"

    /**
     * Internal so that package-level helpers in this module can parse responses with the same
     * instance.
     */
    internal val gson = Gson()

    // 穿山甲配置
    private const val APP_ID = "YOUR_PANGLE_APP_ID"
    private const val SPLASH_CODE_ID = "YOUR_SPLASH_CODE_ID"
    /**
     * Used by both the feed preload and the live feed load on the alarm page.
     */
    private const val ALARM_CODE_ID = "YOUR_ALARM_CODE_ID"
    // 插屏-半屏广告位（闹钟页使用）
    private const val INTERSTITIAL_CODE_ID = "YOUR_INTERSTITIAL_CODE_ID"

    /**
     * Set by both init entry points; while it is null, the preload methods return without sending
     * a request.
     */
    internal var appContext: Context? = null
    /**
     * Stops a second init from running and gates every Pangle request; while it is false, the
     * splash falls through and live alarm loads can only use the self ad.
     */
    internal var initialized = false
    /**
     * Checked together with initialized before each createAdNative call, which is what the !! uses
     * below rely on.
     */
    internal var ttAdManager: TTAdManager? = null
    /**
     * Kept only in memory, so after a process restart the first eligible launch can show a splash
     * again. It is stamped when an attempt starts, so a launch where both sources fail still
     * begins the one-hour wait.
     */
    private var lastSplashTime: Long = 0L
    /** 自营广告重试次数 */
    private var selfPreloadRetryCount = 0
    /**
     * Used only for the two preload retries. removeCallbacks before each post keeps at most one
     * pending retry per source, and splash timers use their own handlers, so this handler cannot
     * cancel them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val selfPreloadRetryRunnable = Runnable { retrySelfPreload() }

    /** 自营广告图片缓存目录 */
    private var cacheDir: File? = null
    /**
     * Memory copy of the last image written to disk; getCachedBitmap uses it only for an exact URL
     * match on a bitmap that is not recycled.
     */
    private var cachedBitmap: Bitmap? = null
    private var cachedImageUrl = ""
    /** 图片缓存目录大小上限（字节） */
    private const val MAX_CACHE_SIZE = 5_242_880L
    /** 视频下载大小上限（字节） */
    internal const val MAX_VIDEO_CACHE_SIZE = 20_971_520L

    /**
     * Sets both cache directories from the activity before delegating, so initFromContext finds
     * them set and skips creating them. It returns at once if the SDK is already ready.
     */
    fun init(activity: Activity) {
        if (initialized) return
        appContext = activity.applicationContext
        cacheDir = File(activity.cacheDir, "self_ads").also { it.mkdirs() }
        videoCacheDir = File(activity.cacheDir, "self_videos").also { it.mkdirs() }
        initFromContext(activity.applicationContext)
    }

    /**
     * Takes any Context and keeps only its application context. Until the SDK reports ready,
     * calling this again runs TTAdSdk.init and start again.
     */
    fun initFromContext(context: Context) {
        if (initialized) return
        appContext = context.applicationContext
        if (cacheDir == null) {
            cacheDir = File(context.cacheDir, "self_ads").also { it.mkdirs() }
        }
        if (videoCacheDir == null) {
            videoCacheDir = File(context.cacheDir, "self_videos").also { it.mkdirs() }
        }
        // Mediation is on, and privacy decisions come from AdCustomController.
        val config = TTAdConfig.Builder()
            .appId(APP_ID)
            .debug(false)
            .appName("予安闹钟11")
            .useMediation(true)
            .customController(AdCustomController())
            .build()
        TTAdSdk.init(context.applicationContext, config)
        // AdSdkInitCallback marks the SDK ready and replays a preload that waited for it; a
        // failure leaves initialized false, so a later init call starts the SDK again.
        TTAdSdk.start(AdSdkInitCallback())
    }

    /** 穿山甲隐私合规控制器 */
    private fun createCustomController(): TTCustomController {
        // Denies location use and allows phone-state use while returning empty IMEI and OAID
        // values.
        return object : TTCustomController() {
            // 不允许 SDK 采集地理位置信息
            override fun isCanUseLocation(): Boolean = false

            override fun isCanUsePhoneState(): Boolean = true
            override fun getDevImei(): String = ""
            override fun getDevOaid(): String = ""
        }
    }

    // region ========== 开屏广告 ==========
    /**
     * 开屏广告展示规则：
     * - 启动次数超过 10 次后，1 小时内最多投放一次（展示自营或穿山甲开屏）
     * - 自营开屏广告按服务端返回的 duration 展示，右上角有"跳过"
     * - 自营与穿山甲开屏同时请求
     */
    fun showSplashAd(activity: Activity, launchCount: Int, onComplete: () -> Unit): Boolean {
        // 启动次数不超过 10 次，不展示
        if (launchCount <= 10) {
            // Below the threshold the caller continues at once, and false tells it that no splash
            // is pending. Example: launchCount 10 skips the splash, while 11 goes on to the hourly
            // check.
            onComplete()
            return false
        }
        // 1 小时内已展示过，不再展示
        val now = System.currentTimeMillis()
        // Example: a splash started 30 minutes ago gives 1,800,000 < 3,600,000, so this launch
        // skips; after 61 minutes it goes on.
        if (now - lastSplashTime < 3600000L) {
            onComplete()
            return false
        }
        // Stamped before either request, so two launches close together cannot both start splash
        // attempts.
        lastSplashTime = now

        // done makes onComplete run once, whichever of skip, tap, timer, Pangle close or timeout
        // gets there first; self records that one source owns the screen.
        val done = AtomicBoolean(false)
        val self = AtomicBoolean(false)

        val markDone = { if (done.compareAndSet(false, true)) onComplete() }

        // 请求自营开屏
        loadSelfAd("splash") { ad ->
            if (done.get() || self.get()) return@loadSelfAd
            // A self ad that arrives after completion or after Pangle claimed the slot is dropped.
            // One with no image is ignored, which leaves Pangle or the timeout to finish.
            if (ad != null && ad.image.isNotEmpty()) {
                if (self.compareAndSet(false, true)) {
                    showSelfSplash(activity, ad, markDone)
                }
            }
        }

        // 同时请求穿山甲开屏
        showThirdPartySplash(activity, self, markDone)

        // True only means an attempt is in flight; onComplete comes later, on the main thread,
        // through one of the completion paths.
        return true
    }

    /** 穿山甲开屏广告 */
    private fun showThirdPartySplash(activity: Activity, self: AtomicBoolean, onComplete: () -> Unit) {
        // Filled by the load listener once a Pangle splash view is attached, so markDone can take
        // it off the decor view; it stays null if nothing was shown.
        val splashContainer = AtomicReference<FrameLayout?>()
        // This wrapper can run more than once, from the listener and from the timeout. The
        // onComplete it wraps is the done-guarded lambda from showSplashAd, so the caller still
        // sees a single completion.
        val markDone = {
            splashContainer.get()?.let { (activity.window.decorView as ViewGroup).removeView(it) }
            onComplete()
        }

        // Without the SDK, the launch finishes right away unless a self splash already owns the
        // screen.
        if (!initialized || ttAdManager == null) {
            // 服务不可用，直接跳过
            if (!self.get()) markDone()
            return
        }

        // The full display size is passed as the accepted image size because the splash fills the
        // window.
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val screenHeight = activity.resources.displayMetrics.heightPixels
        val adSlot = AdSlot.Builder()
            .setCodeId(SPLASH_CODE_ID)
            .setImageAcceptedSize(screenWidth, screenHeight)
            .build()
        // The load listener claims the same flag as the self splash, so only one of them shows.
        ttAdManager!!.createAdNative(activity).loadSplashAd(adSlot,
            ThirdPartySplashLoadListener(self, activity, splashContainer, markDone), 2000)

        // 2 秒内未加载成功则跳过
        Handler(Looper.getMainLooper()).postDelayed({
            // Backs up the 2000 ms passed to loadSplashAd. If neither the Pangle ad nor a self
            // splash has claimed the launch, it goes on without an ad.
            if (!self.get()) markDone()
        }, 2000)
    }
    // endregion

    // region ========== 闹钟页横幅广告 ==========
    /**
     * 闹钟页广告展示规则：
     * - 优先展示预加载的自营广告，其次展示预加载的穿山甲信息流广告
     * - 都没有时现场同时拉取自营和穿山甲信息流广告
     */
    // 预加载完成的广告数据
    private var preloadedSelfAd: SelfAdData? = null
    /**
     * Decoded image for preloadedSelfAd, filled in the background. When it is null, loadAlarmAd
     * falls back to the disk cache.
     */
    internal var preloadedSelfBitmap: Bitmap? = null
    /**
     * The feed ad and its pre-rendered view are kept apart, and either one may be present;
     * loadAlarmAd treats the pair as usable when at least one is non-null.
     */
    internal var preloadedFeedAd: TTFeedAd? = null
    internal var preloadedFeedView: View? = null
    /**
     * Null means the video has not been downloaded and will be streamed from its URL.
     */
    internal var preloadedSelfVideo: File? = null
    /**
     * Start of the current preload round; a value of 0 turns off the ten-minute expiry check in
     * loadAlarmAd.
     */
    private var preloadTime: Long = 0L

    /** 穿山甲广告重试次数 */
    private var panglePreloadRetryCount = 0

    private val panglePreloadRetryRunnable = Runnable { retryPanglePreload() }

    /** 视频缓存目录 */
    private var videoCacheDir: File? = null

    // 闹钟页广告模式：true=插屏-半屏，false=信息流
    private const val USE_INTERSTITIAL_ALARM_AD = false

    // 预加载的插屏广告
    internal var preloadedInterstitialAd: TTFullScreenVideoAd? = null

    // SDK 未就绪时标记，就绪后再进行穿山甲预加载
    internal var pendingPreload = false

    /** 预加载最大重试次数 */
    private const val MAX_PRELOAD_RETRY = 3
    /** 预加载重试间隔（毫秒） */
    private const val PRELOAD_RETRY_DELAY_MS = 10_000L

    /**
     * 预加载广告素材，提前存入内存，待进入闹钟页时直接展示。
     * 支持自营视频预下载。穿山甲 SDK 未就绪时标记等待，就绪回调后自动加载。
     */
    fun preloadAlarmAd() {
        Log.d(TAG, "开始预加载响铃页广告, 模式=${if (USE_INTERSTITIAL_ALARM_AD) "插屏" else "信息流"}")
        preloadTime = System.currentTimeMillis()
        // The counters are reset so a new round gets its full three retries, even if an earlier
        // round stopped partway.
        selfPreloadRetryCount = 0
        panglePreloadRetryCount = 0
        // The self and Pangle preloads run independently and both may fill; loadAlarmAd prefers
        // the self ad.
        preloadSelfAdOnce()
        // The flag is a constant false, so only the feed branch runs here and in loadAlarmAd.
        if (USE_INTERSTITIAL_ALARM_AD) {
            preloadInterstitialAdOnce()
        } else {
            preloadPangleAdOnce()
        }
    }

    /**
     * 预加载下一次响铃页广告，在响铃展示后调用。
     */
    fun prepareNextAlarmAd() {
        // Same as preloadAlarmAd, except that preloadTime is left alone, so expiry is still
        // measured from the last preloadAlarmAd call.
        selfPreloadRetryCount = 0
        panglePreloadRetryCount = 0
        preloadSelfAdOnce()
        if (USE_INTERSTITIAL_ALARM_AD) {
            preloadInterstitialAdOnce()
        } else {
            preloadPangleAdOnce()
        }
    }

    private fun preloadSelfAdOnce() {
        loadSelfAd("alarm") { ad ->
            if (ad != null && ad.image.isNotEmpty()) {
                // The ad is stored before its media is ready, so loadAlarmAd can show it right
                // away using the disk cache or streaming.
                preloadedSelfAd = ad
                val img = ad.image
                // Any URL ending in .mp4 or containing "video" counts as a video. showSelfAlarmAd
                // uses the same test, so preload and display agree.
                if (img.endsWith(".mp4") || img.contains("video")) {
                    // 仅 WiFi 下才预下载视频
                    if (isWifiConnected()) {
                        preloadVideo(img)
                    } else {
                        Log.d(TAG, "非 WiFi 环境，跳过视频预下载")
                        // Clears a file from an earlier ad so that it is not paired with this one.
                        preloadedSelfVideo = null
                    }
                } else {
                    preloadedSelfVideo = null
                    // Decoded off the main thread; until it finishes, the preloaded bitmap stays
                    // null.
                    CoroutineScope(Dispatchers.IO).launch { preloadSelfAdBitmap(img) }
                }
            } else {
                preloadedSelfAd = null
                preloadedSelfVideo = null
                // Passing null keeps no file, so every cached video is deleted before the retry is
                // scheduled.
                cleanOldVideos(null)
                scheduleSelfPreloadRetry()
            }
        }
    }

    /** 自营广告预加载失败后按间隔重试，最多 3 次 */
    private fun scheduleSelfPreloadRetry() {
        // Example: a source that keeps failing is tried at 0 s and retried at 10, 20 and 30 s. The
        // fourth failure resets the counter to 0 and stops, so a later round starts fresh.
        if (selfPreloadRetryCount >= MAX_PRELOAD_RETRY) {
            Log.d(TAG, "自营广告预加载重试已达上限(3 次)，放弃预加载")
            selfPreloadRetryCount = 0
            return
        }
        selfPreloadRetryCount++
        Log.d(TAG, "自营广告预加载失败，10 秒后第 $selfPreloadRetryCount 次重试")
        mainHandler.removeCallbacks(selfPreloadRetryRunnable)
        mainHandler.postDelayed(selfPreloadRetryRunnable, PRELOAD_RETRY_DELAY_MS)
    }

    private fun retrySelfPreload() {
        preloadSelfAdOnce()
    }

    /**
     * 预加载穿山甲信息流广告（请求广告并缓存）。
     * 失败时按间隔重试，最多 3 次。
     */
    internal fun preloadPangleAdOnce() {
        if (!initialized || ttAdManager == null) {
            // No retry is scheduled on this path; the SDK-ready callback replays the preload when
            // it sees this flag.
            pendingPreload = true
            Log.d(TAG, "SDK 未就绪，标记待预加载穿山甲广告")
            return
        }
        // Returns silently, without setting the pending flag or scheduling a retry.
        val ctx = appContext ?: return
        val screenWidth = ctx.resources.displayMetrics.widthPixels
        val adSlot = AdSlot.Builder()
            .setCodeId(ALARM_CODE_ID)
            .setAdCount(1)
            .setExpressViewAcceptedSize(screenWidth.toFloat(), 0f)
            .build()
        // Returns at once; the listener receives the result asynchronously.
        ttAdManager!!.createAdNative(ctx).loadFeedAd(adSlot, PanglePreloadFeedListener())
    }

    /** 穿山甲预加载失败后按间隔重试，最多 3 次 */
    internal fun schedulePanglePreloadRetry() {
        if (panglePreloadRetryCount >= MAX_PRELOAD_RETRY) {
            Log.d(TAG, "穿山甲广告预加载重试已达上限($MAX_PRELOAD_RETRY 次)，放弃预加载")
            panglePreloadRetryCount = 0
            return
        }
        panglePreloadRetryCount++
        Log.d(TAG, "穿山甲广告预加载失败，${PRELOAD_RETRY_DELAY_MS / 1000} 秒后第 $panglePreloadRetryCount 次重试")
        mainHandler.removeCallbacks(panglePreloadRetryRunnable)
        mainHandler.postDelayed(panglePreloadRetryRunnable, PRELOAD_RETRY_DELAY_MS)
    }

    private fun retryPanglePreload() {
        preloadPangleAdOnce()
    }

    /**
     * 预加载插屏广告（请求插屏-半屏广告并缓存）。
     * 供 preloadAlarmAd() 调用。
     */
    private fun preloadInterstitialAdOnce() {
        // Sets the same pending flag as the feed preload, so one flag covers both modes.
        if (!initialized || ttAdManager == null) {
            pendingPreload = true
            Log.d(TAG, "SDK 未就绪，标记待预加载插屏广告")
            return
        }
        val ctx = appContext ?: return
        val adSlot = AdSlot.Builder()
            .setCodeId(INTERSTITIAL_CODE_ID)
            .build()
        ttAdManager!!.createAdNative(ctx).loadFullScreenVideoAd(adSlot, InterstitialPreloadListener())
    }

    /** 仅当本地没有对应缓存文件时才下载视频，下载完成后更新内存缓存 */
    private fun preloadVideo(url: String) {
        val dir = videoCacheDir ?: return
        // The name comes from the URL's hashCode, so the same URL maps to the same file in every
        // round, which lets the check below skip downloading it again.
        val file = File(dir, "${url.hashCode()}.mp4")
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            preloadedSelfVideo = file
            Log.d(TAG, "视频已缓存，直接使用: ${file.name}")
            return
        }
        // 超过上限的视频不下载，播放时流式加载；只保留最新下载的视频
        CoroutineScope(Dispatchers.IO).launch { com.elralio.alarm.ad.preloadVideo(url, file) }
    }

    /** 删除视频缓存目录中除 [keep] 外的所有文件 */
    internal fun cleanOldVideos(keep: File?) {
        // Files are compared to keep by path. A null keep deletes everything, and a missing
        // directory deletes nothing.
        videoCacheDir?.listFiles()?.forEach { f ->
            if (f != keep) f.delete()
        }
    }

    private fun isWifiConnected(): Boolean {
        return try {
            // A missing service, active network or capabilities object, or any exception, counts
            // as not on WiFi.
            val cm = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } catch (_: Exception) {
            false
        }
    }

    fun loadAlarmAd(activity: Activity, container: ViewGroup?, onAdClick: () -> Unit) {
        // A null container does nothing at all, and it does not start the next preload either.
        container ?: return
        val clicked = AtomicBoolean(false)
        // onAdClick runs at most once for this page, whether the click comes from the self ad or
        // the Pangle ad.
        val markClicked = { if (clicked.compareAndSet(false, true)) onAdClick() }

        // 过期检查（10 分钟）
        if (preloadTime > 0 && System.currentTimeMillis() - preloadTime > 600_000L) {
            // Example: material preloaded 11 minutes ago gives 660,000 > 600,000, so every
            // preloaded field is dropped and a live load follows.
            preloadedSelfAd = null
            preloadedSelfBitmap = null
            preloadedSelfVideo = null
            preloadedFeedAd = null
            preloadedFeedView = null
            preloadedInterstitialAd = null
            preloadTime = 0
        }

        // 有预加载的自营广告，直接展示
        if (preloadedSelfAd != null && preloadedSelfAd!!.image.isNotEmpty()) {
            // The self ad takes priority over a preloaded feed ad, which stays in its fields for a
            // later call.
            val ad = preloadedSelfAd!!
            // The background decode may not have finished; the disk cache is tried next, and
            // showSelfAlarmAd tries it again and then loads the image itself.
            val bmp = preloadedSelfBitmap ?: getCachedBitmap(ad.image)
            showSelfAlarmAd(activity, container, ad, markClicked, bmp, preloadedSelfVideo)
            // The fields are cleared so the same ad is not shown twice, and prepareNextAlarmAd
            // then starts a new self and Pangle preload.
            preloadedSelfAd = null
            preloadedSelfBitmap = null
            preloadedSelfVideo = null
            prepareNextAlarmAd()
            return
        }

        // 有预加载的穿山甲信息流广告
        if (!USE_INTERSTITIAL_ALARM_AD && (preloadedFeedView != null || preloadedFeedAd != null)) {
            // Copied to locals and cleared before showing, so the ad object and its view are used
            // only once.
            val feedAd = preloadedFeedAd
            val feedView = preloadedFeedView
            preloadedFeedAd = null
            preloadedFeedView = null
            showPreloadedPangleAd(activity, container, feedAd, feedView, markClicked)
            prepareNextAlarmAd()
            return
        }

        // 无预加载，现场加载
        val self = AtomicBoolean(false)
        loadSelfAd("alarm") { ad ->
            if (clicked.get() || self.get()) return@loadSelfAd
            // A self ad that arrives after a click or after Pangle claimed the slot is not shown.
            if (ad != null && ad.image.isNotEmpty()) {
                if (self.compareAndSet(false, true)) showSelfAlarmAd(activity, container, ad, markClicked)
            }
        }
        loadThirdPartyAlarmAd(activity, container, self, markClicked)
        // 现场加载后也激活下一轮预加载
        prepareNextAlarmAd()
    }

    /** 展示预加载的穿山甲 Feed 广告 */
    private fun showPreloadedPangleAd(activity: Activity, container: ViewGroup, ad: TTFeedAd?, preRenderedView: View?, onClick: () -> Unit) {
        // Preferred path: the view is registered for interaction first, then replaces whatever the
        // container held.
        if (preRenderedView != null && ad != null) {
            // 注册交互监听器后展示预加载的视图
            ad.registerViewForInteraction(container, mutableListOf(preRenderedView), null, PreloadedPangleAdClickListener(onClick))
            container.removeAllViews()
            container.addView(preRenderedView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return
        }
        // 回退：通过 ad 对象获取 adView
        ad ?: return
        // Without a pre-rendered view, the mediation manager decides the path: express ads render
        // asynchronously and their listener fills the container, while self-rendered ads use
        // adView directly. A null adView leaves the container as it was.
        val manager = ad.mediationManager
        if (manager != null && manager.isExpress) {
            // 模板广告 → 渲染成功后展示
            ad.setExpressRenderListener(PreloadedPangleRenderListener(ad, container, onClick))
            ad.render()
        } else {
            // 自渲染广告 → 注册交互、显示广告视图
            val adView = ad.adView
            if (adView != null) {
                ad.registerViewForInteraction(container, mutableListOf(adView), null, PreloadedPangleSelfRenderClickListener(onClick))
                container.removeAllViews()
                container.addView(adView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    // === 插屏-半屏广告位（闹钟页使用） ===

    /** 展示插屏-半屏广告：有预加载时直接展示，否则现场加载 */
    private fun showAlarmInterstitialAd(activity: Activity, onAdClick: () -> Unit) {
        val clicked = AtomicBoolean(false)
        val markClicked = { if (clicked.compareAndSet(false, true)) onAdClick() }
        if (!initialized || ttAdManager == null) {
            Log.e(TAG, "半屏插屏广告跳过：SDK 未初始化")
            return
        }
        // The preloaded ad is taken and its field cleared so it is shown only once.
        val preloaded = preloadedInterstitialAd
        if (preloaded != null) {
            preloadedInterstitialAd = null
            Log.d(TAG, "使用预加载的插屏-半屏广告，直接展示")
            showInterstitial(preloaded, activity, markClicked)
            return
        }
        Log.d(TAG, "无预加载插屏广告，现场加载, codeId=$INTERSTITIAL_CODE_ID")
        val adSlot = AdSlot.Builder()
            .setCodeId(INTERSTITIAL_CODE_ID)
            .build()
        ttAdManager!!.createAdNative(activity).loadFullScreenVideoAd(adSlot,
            ShowAlarmInterstitialAdListener(clicked, activity, markClicked))
    }

    /**
     * Load listener for the interstitial; a failed load is only logged, and nothing is shown in
     * its place.
     */
    private class AlarmInterstitialListener(
        private val clicked: AtomicBoolean,
        private val activity: Activity,
        private val markClicked: () -> Unit
    ) : TTAdNative.FullScreenVideoAdListener {
        override fun onError(code: Int, msg: String?) {
            Log.e(TAG, "插屏-半屏广告加载失败: code=$code, msg=$msg")
        }

        override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
            Log.d(TAG, "插屏-半屏广告加载成功")
            // The click flag from showAlarmInterstitialAd. Once it is set, a late load is
            // not shown.
            if (clicked.get()) return
            ad ?: run {
                Log.w(TAG, "插屏-半屏返回 null")
                return
            }
            showInterstitial(ad, activity, markClicked)
        }

        /**
         * Caching callbacks are ignored because the ad is shown as soon as it loads.
         */
        override fun onFullScreenVideoCached() {}
        override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {}
    }

    /** 展示插屏-半屏广告，[ad] 为已加载的广告对象，[activity] 用于展示广告，[markClicked] 为关闭回调 */
    internal fun showInterstitial(ad: TTFullScreenVideoAd, activity: Activity, markClicked: () -> Unit) {
        // The listener is set before the show so that events from this show reach markClicked.
        ad.setFullScreenVideoAdInteractionListener(ShowInterstitialListener(markClicked))
        ad.showFullScreenVideoAd(activity)
    }

    /** 现场加载穿山甲信息流广告（ALARM_CODE_ID），自营广告已展示时不再展示 */
    private fun loadThirdPartyAlarmAd(activity: Activity, container: ViewGroup, self: AtomicBoolean, onAdClick: () -> Unit) {
        val clicked = AtomicBoolean(false)
        val markClicked = { if (clicked.compareAndSet(false, true)) onAdClick() }
        Log.d(TAG, "loadThirdPartyAlarmAd 被调用, initialized=$initialized, ttAdManager=${ttAdManager != null}")
        // Without the SDK, only the self ad from loadAlarmAd can fill the container.
        if (!initialized || ttAdManager == null) {
            Log.e(TAG, "loadThirdPartyAlarmAd 跳过：SDK 未初始化")
            return
        }

        Log.d(TAG, "开始加载信息流广告, codeId=$ALARM_CODE_ID")
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val adSlot = AdSlot.Builder()
            .setCodeId(ALARM_CODE_ID)
            .setAdCount(1)
            .setExpressViewAcceptedSize(screenWidth.toFloat(), 0f)
            .build()
        // self is the flag shared with the self ad; clicked is set by the first click.
        ttAdManager!!.createAdNative(activity).loadFeedAd(adSlot, AlarmFeedAdListener(self, clicked, container, markClicked))
    }

    /** 从内存或磁盘缓存读取广告图片 */
    private fun getCachedBitmap(url: String): Bitmap? {
        // A memory hit needs the same URL and a bitmap that is not recycled. Otherwise the file
        // named by the URL's hash is decoded, and a failed decode gives null.
        if (url == cachedImageUrl && cachedBitmap != null && !cachedBitmap!!.isRecycled) {
            return cachedBitmap
        }
        val dir = cacheDir ?: return null
        val file = File(dir, "${url.hashCode()}.webp")
        if (file.exists()) {
            return try { BitmapFactory.decodeFile(file.absolutePath) } catch (_: Exception) { null }
        }
        return null
    }

    /** 更新缓存，不删除所有文件——只在超过上限时按时间清除最旧的，直到降到上限的一半 */
    internal fun saveCachedBitmap(url: String, bitmap: Bitmap) {
        val dir = cacheDir ?: return
        // Summed before the new file is written, so the new image's size only counts from the next
        // save.
        var totalSize = dir.listFiles()?.sumOf { it.length() } ?: 0L
        // Example: 6,000,000 bytes is over 5,242,880, so the oldest files are deleted until the
        // total is at most 2,621,440; once it drops below that, the loop keeps the remaining
        // files.
        if (totalSize > MAX_CACHE_SIZE) {
            dir.listFiles()?.sortedWith(FileLastModifiedComparator())?.forEach { file ->
                if (totalSize > MAX_CACHE_SIZE / 2) {
                    totalSize -= file.length()
                    file.delete()
                }
            }
        }
        val file = File(dir, "${url.hashCode()}.webp")
        try {
            // WebP at quality 85 overwrites any file for the same URL. The memory copy is updated
            // only when the write succeeds, and errors are dropped.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.WEBP, 85, it) }
            cachedBitmap = bitmap
            cachedImageUrl = url
        } catch (_: Exception) {}
    }
    // endregion

    // region ========== 自营广告 ==========

    /** 请求自营广告数据，在主线程回调结果，失败时回调 null */
    private fun loadSelfAd(adType: String, callback: (SelfAdData?) -> Unit) {
        // fetchSelfAd always calls back on the main thread, with null for no ad or any failure.
        CoroutineScope(Dispatchers.IO).launch { fetchSelfAd(adType, callback) }
    }

    /** 开屏自营广告图（任意比例），加载后在 ImageView 中展示，顶部右侧有"跳过"文字 */
    private fun showSelfSplash(activity: Activity, ad: SelfAdData, onComplete: () -> Unit) {
        // Added to the decor view, so the black overlay covers the whole window above the
        // activity's content.
        val splashContainer = FrameLayout(activity).apply { setBackgroundColor(Color.BLACK) }
        // Removes the overlay; the onComplete it calls is the done-guarded lambda, so extra calls
        // from tap, skip and timer are harmless.
        val markDone = {
            (activity.window.decorView as ViewGroup).removeView(splashContainer)
            onComplete()
        }

        // 图片（任意比例保原比例）
        val imageView = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener {
                // An empty link only reports the click and closes the splash.
                if (ad.link.isNotEmpty()) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.link)))
                }
                reportAdEvent("splash", "click", "self")
                markDone()
            }
        }
        splashContainer.addView(imageView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // 右上角"跳过 X秒"文字
        val skipText = TextView(activity).apply {
            // Starts at the full server duration; the timer is given this view.
            text = "跳过 ${ad.duration}s"
            textSize = 16f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundColor(0x66000000)
            setPadding(32, 14, 32, 14)
            setOnClickListener { markDone() }
        }
        splashContainer.addView(skipText, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Top-end corner with fixed pixel margins.
            gravity = Gravity.TOP or Gravity.END
            topMargin = 80
            rightMargin = 24
        })

        (activity.window.decorView as ViewGroup).addView(splashContainer,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Reported when the overlay is attached, before any image has loaded.
        reportAdEvent("splash", "show", "self")

        // 先显示缓存图片，再后台加载图片并更新缓存
        val cachedBitmap = getCachedBitmap(ad.image)
        if (cachedBitmap != null) imageView.setImageBitmap(cachedBitmap)
        CoroutineScope(Dispatchers.IO).launch { SelfSplashImageLoader(ad, imageView).load() }

        // 跳过计时器：使用服务端 duration，到时间自动跳过
        val handler = Handler(Looper.getMainLooper())
        // The first tick comes one second after the overlay appears, on a handler separate from
        // mainHandler.
        handler.postDelayed(SelfSplashTimer(ad.duration, markDone, skipText, handler), 1000)
    }

    /**
     * Clears the container first. The preloaded bitmap and video default to null, which the
     * live-load path relies on.
     */
    private fun showSelfAlarmAd(activity: Activity, container: ViewGroup, ad: SelfAdData, onAdClick: () -> Unit, cachedBmp: Bitmap? = null, cachedVideo: File? = null) {
        container.removeAllViews()

        val isVideo = ad.image.endsWith(".mp4") || ad.image.contains("video")

        // A local file is used only if it exists and is not empty; otherwise the URL is streamed.
        if (isVideo) {
            // 视频模式：使用 VideoView 播放
            // 优先使用本地缓存视频，否则流式播放 URL
            val videoUri = if (cachedVideo != null && cachedVideo.exists() && cachedVideo.length() > 0) {
                Log.d(TAG, "使用本地缓存视频播放")
                Uri.fromFile(cachedVideo)
            } else {
                Log.d(TAG, "本地无缓存视频，流式播放 URL")
                Uri.parse(ad.image)
            }
            val videoView = VideoView(activity).apply {
                setVideoURI(videoUri)
                // Loops until the page goes away.
                setOnPreparedListener { mp -> mp.isLooping = true; mp.start() }
                setOnClickListener {
                    if (ad.link.isNotEmpty()) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.link)))
                    }
                    reportAdEvent("alarm", "click", "self")
                    onAdClick()
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and calls no completion listener; the view simply stays blank.
                setOnErrorListener { _, _, _ -> true }
            }
            container.addView(videoView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        } else {
            // 图片模式：始终全屏（CENTER_CROP）
            val imageView = ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // This dark background shows until a bitmap is set.
                setBackgroundColor(0xFF1A1A2E.toInt())
                setOnClickListener {
                    if (ad.link.isNotEmpty()) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.link)))
                    }
                    reportAdEvent("alarm", "click", "self")
                    onAdClick()
                }
            }
            container.addView(imageView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            // 使用传入的缓存图片或从缓存加载
            val bmp = cachedBmp ?: getCachedBitmap(ad.image)
            if (bmp != null) showSelfAlarmAdBitmap(imageView, bmp)
            // The background loader always runs, even when a bitmap was already shown.
            CoroutineScope(Dispatchers.IO).launch { SelfAlarmAdLoader(ad.image, imageView).load() }
        }

        // Reported once the view is added, whether or not its media has loaded.
        reportAdEvent("alarm", "show", "self")
    }

    /** 上报广告展示、点击等事件 */
    internal fun reportAdEvent(adType: String, eventType: String, provider: String = "") {
        // Failures are dropped with no retry.
        CoroutineScope(Dispatchers.IO).launch { com.elralio.alarm.ad.reportAdEvent(adType, eventType, provider) }
    }
    // endregion
}
