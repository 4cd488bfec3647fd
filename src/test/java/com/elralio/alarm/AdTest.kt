package com.elralio.alarm

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.ad.AdManager
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.receiver.AlarmReceiver
import com.elralio.alarm.service.AlarmService
import com.elralio.alarm.ui.AlarmAlertActivity
import com.elralio.alarm.ui.MainActivity
import com.elralio.alarm.ui.ProfileActivity
import com.elralio.alarm.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The alarm-page, preload, splash and personalised-ad paths, with the ad SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdTest {
    private val prefs = PreferenceManager(app)

    @Before
    fun setUp() {
        TestSupport.noBackend()
        // AdManager lives for the process; each test starts it afresh, as a new process would.
        AdManager.initialized = false
        AdManager.preloadedFeedAd = null
        AdManager.preloadedFeedView = null
        prefs.addAlarmPlan(AlarmPlan(id = 1, name = "起床"))
    }

    private fun alertPage() = Robolectric.buildActivity(AlarmAlertActivity::class.java,
        Intent(app, AlarmAlertActivity::class.java).putExtra("plan_id", 1L)).setup().get()

    private fun shownAd(page: AlarmAlertActivity): View {
        val container = page.findViewById<FrameLayout>(R.id.adContainer)
        TestSupport.waitUntil { container.childCount == 1 }
        return container.getChildAt(0)
    }

    @Test
    fun alarmPageShowsTheFeedAdRefillsItAndAClickEndsTheAlarm() {
        val page = alertPage()
        val first = shownAd(page)
        assertEquals("广告", (first as TextView).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val second = shownAd(page)
        assertNotSame(first, second)

        second.performClick()
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun preloadBroadcastStartsTheSdkAndTheNextPageUsesThePreloadedAd() {
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("plan_id", 1L).putExtra("preload", true))
        TestSupport.waitUntil { AdManager.preloadedFeedView != null }
        assertTrue(AdManager.initialized)
        assertTrue(shadowOf(app).nextStartedService == null) // a preload rings nothing
        val preloaded = AdManager.preloadedFeedView

        assertSame(preloaded, shownAd(alertPage()))
    }

    @Test
    fun afterTheTenthLaunchASplashAdIsTriedAndNoFillGoesOn() {
        prefs.setPrivacyAgreed(true)
        prefs.setGuideShown()
        repeat(10) { prefs.incrementLaunchCount() }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(ShadowLog.getLogsForTag("AdManager").any { it.msg.startsWith("穿山甲开屏失败") })
        assertEquals(11, prefs.getLaunchCount())
    }

    @Test
    fun personalisedAdsSwitchReachesTheSdk() {
        AdManager.initFromContext(app)
        val privacy = { TTAdSdk.getConfig().customController.mediationPrivacyConfig.isLimitPersonalAds }
        assertFalse(privacy())

        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.itemPrivacy).performClick()
        ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.swPersonalizedAd).performClick()
        assertTrue(privacy())
    }
}
