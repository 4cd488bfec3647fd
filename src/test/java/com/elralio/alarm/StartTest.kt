/*
 * Checks the launch flow from the splash screen: the consent dialog, which screen opens next, and
 * how the launch count and guide state stored in PreferenceManager steer it. Each test first
 * points network calls at a closed port, and settles the main looper before reading the next
 * started activity.
 */
package com.elralio.alarm

import android.content.Intent
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.ui.GuideActivity
import com.elralio.alarm.ui.MainActivity
import com.elralio.alarm.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val prefs = PreferenceManager(app)

    @Before
    fun setUp() = TestSupport.noBackend()

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun rejectingConsentClosesTheAppWithoutAds() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnReject).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(prefs.isPrivacyAgreed())
        // The count stays at 0: a launch is not counted without consent.
        assertEquals(0, prefs.getLaunchCount())
    }

    @Test
    fun agreeingLeadsToTheGuideOnFirstLaunchThenToMain() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnAgree).performClick()
        TestSupport.settle()
        assertTrue(prefs.isPrivacyAgreed())
        // The first launch with consent is counted, and it opens the guide.
        assertEquals(1, prefs.getLaunchCount())
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        // The guide finished: later starts skip the consent and go straight to the main screen.
        prefs.setGuideShown()
        // With consent and the guide stored, the second launch opens MainActivity directly and
        // brings the count to 2.
        val again = launch()
        TestSupport.settle()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertEquals(2, prefs.getLaunchCount())
    }

    @Test
    fun anUpdateSinceTheGuideShowsItAgain() {
        prefs.setPrivacyAgreed(true)
        prefs.setGuideShown()
        prefs.setGuideShownTime(1000L)
        // The app's last update time, 2000, is later than the guide's shown time, 1000, so the
        // guide opens again even though it is marked as shown.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = 2000L
        val splash = launch()
        TestSupport.settle()
        assertEquals(GuideActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
