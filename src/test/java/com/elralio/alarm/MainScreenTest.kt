/*
 * Robolectric tests for MainActivity. They cover the two-section alarm list with its counts and
 * folding, the empty state, and scheduling through the enable switch. They also cover deletion,
 * the one-time overlay guide, the permission reminder, the daily update prompt and the monthly
 * active-days report. texts gathers the strings of visible TextViews under a view, list forces the
 * RecyclerView through a layout pass so its rows exist, and card finds the row showing a given
 * name. Alarms are checked through the shadow AlarmManager, and the tests that need a backend
 * start one and stop it in tearDown.
 */
package com.elralio.alarm

import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.data.SmsSender
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.User
import com.elralio.alarm.ui.GuideOverlayView
import com.elralio.alarm.ui.AlarmEditActivity
import com.elralio.alarm.ui.MainActivity
import com.elralio.alarm.ui.ProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val prefs = PreferenceManager(app)
    /**
     * A getter, so every use reads the shadow of the current AlarmManager.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private var backend: com.elralio.backend.BackendServer? = null

    @Before
    fun setUp() {
        TestSupport.noBackend()
        // Overlay permission is granted by default. Only the reminder test turns it off to get the
        // dialog.
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun tearDown() {
        backend?.stop()
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Walks the view tree depth-first and collects text only from TextViews that are themselves
     * VISIBLE, so rows hidden by folding drop out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        else -> emptyList()
    }

    /**
     * A RecyclerView only binds its rows during a layout pass. Measuring exactly 1080x4000 and
     * laying it out gives it enough room for the rows the tests read.
     */
    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.rvAlarms).also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 4000)
    }

    private fun card(activity: MainActivity, name: String): View {
        val rv = list(activity)
        // Returns the first row whose visible text includes the name, and throws if there is none.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in texts(it) }
    }

    @Test
    fun listShowsBothSectionsWithCountsAndFolds() {
        prefs.addAlarmPlan(AlarmPlan(id = 1, name = "起床", type = AlarmType.NORMAL, alarmHour = 7, alarmMinute = 5))
        prefs.addAlarmPlan(AlarmPlan(id = 2, name = "吃药", type = AlarmType.PERIODIC, fixedTimes = listOf("09:00", "21:00")))
        val activity = launch()
        val all = texts(list(activity))
        // Expects both section headers, a count of one for the normal section, the zero-padded
        // time, the fixed times joined by a space, and the periodic card's label.
        assertTrue(all.containsAll(listOf("普通闹钟", "周期任务", "(1)", "07:05", "起床", "09:00 21:00", "吃药", "短信")))

        (0 until list(activity).childCount).map { list(activity).getChildAt(it) }.first { "收起 ▲" in texts(it) }.performClick()
        val folded = texts(list(activity))
        assertFalse("起床" in folded)
        // The folded header shows how many alarms are hidden, and the periodic section stays open.
        assertTrue("展开 1 个 ▼" in folded && "吃药" in folded)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutEmpty).visibility)

        card(activity, "吃药").findViewById<View>(R.id.layoutCard).performClick()
        // Tapping a card opens the editor with that plan's id.
        assertEquals(2L, shadowOf(activity).nextStartedActivity.getLongExtra(AlarmEditActivity.EXTRA_PLAN_ID, -1))
        activity.findViewById<View>(R.id.btnPeriodicTask).performClick()
        // The periodic-task button opens the editor with the type passed as the string "PERIODIC".
        assertEquals("PERIODIC", shadowOf(activity).nextStartedActivity.getStringExtra(AlarmEditActivity.EXTRA_ALARM_TYPE))
        activity.findViewById<View>(R.id.tabMine).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun emptyListShowsTheEmptyState() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvAlarms).visibility)
    }

    @Test
    fun switchSavesAndSchedulesOrCancels() {
        // The plan starts disabled, so the first click turns it on and the second turns it off
        // again.
        prefs.addAlarmPlan(AlarmPlan(id = 5, name = "午睡", type = AlarmType.NORMAL, enabled = false))
        val activity = launch()
        card(activity, "午睡").findViewById<SwitchCompat>(R.id.switchEnabled).performClick()
        assertTrue(prefs.getAlarmPlans().single().enabled)
        assertEquals(2, alarms.scheduledAlarms.size) // the alarm and its preload a minute before

        card(activity, "午睡").findViewById<SwitchCompat>(R.id.switchEnabled).performClick()
        assertFalse(prefs.getAlarmPlans().single().enabled)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun longPressDeletesAfterConfirmAndCancelsTheAlarm() {
        val plan = AlarmPlan(id = 6, name = "开会", type = AlarmType.NORMAL)
        prefs.addAlarmPlan(plan)
        // Schedules the alarm first, so that the deletion has something to cancel.
        SmsSender(app).scheduleNextAlarm(plan)
        val activity = launch()
        card(activity, "开会").findViewById<View>(R.id.layoutCard).performLongClick()
        // The plan is only removed after the positive button of the confirmation dialog.
        latestAlert()!!.click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(prefs.getAlarmPlans().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutEmpty).visibility)
    }

    @Test
    fun overlayGuideStepsThroughOncePerVersion() {
        // The package's lastUpdateTime is what the guide later stores as the version it was shown
        // for.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = 5000L
        val activity = launch()
        // The guide only appears after launch work has settled.
        TestSupport.settle()
        val decor = activity.window.decorView as ViewGroup
        // The overlay is attached directly to the window's decor view, and there must be exactly
        // one.
        val overlay = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<GuideOverlayView>().single()
        assertTrue("新建闹钟" in texts(overlay))
        // Two taps reach the step whose text the next line checks. A third tap removes the overlay
        // and records version 5000.
        repeat(2) { overlay.findViewById<View>(R.id.guideNextBtn).performClick() }
        assertTrue("我的" in texts(overlay))
        overlay.findViewById<View>(R.id.guideNextBtn).performClick()
        assertNull(overlay.parent)
        assertEquals(5000L, prefs.getOverlayGuideVersion())

        val again = launch()
        TestSupport.settle()
        val decor2 = again.window.decorView as ViewGroup
        // A second launch with the same version shows no guide.
        assertTrue((0 until decor2.childCount).none { decor2.getChildAt(it) is GuideOverlayView })
    }

    @Test
    fun permissionReminderUntilDontRemindAgain() {
        ShadowSettings.setCanDrawOverlays(false)
        // With overlays denied and this manufacturer set, the reminder's message names that
        // brand's settings.
        ShadowBuild.setManufacturer("Xiaomi")
        val first = launch()
        TestSupport.settle()
        assertTrue(latestAlert()!!.messageText().contains("小米手机的系统设置中开启「显示悬浮窗」和「后台弹出界面」权限"))
        latestAlert()!!.click(AlertDialog.BUTTON_POSITIVE)
        // The positive button opens the app's details settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(first).nextStartedActivity.action)

        // Clears Robolectric's record of shown dialogs, so the next lookup only sees dialogs from
        // the next launch.
        ShadowDialog.reset()
        launch()
        TestSupport.settle()
        // The negative button turns the reminder off for good, so the third launch shows no
        // dialog.
        latestAlert()!!.click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(prefs.isPermissionRemindDisabled())

        ShadowDialog.reset()
        launch()
        TestSupport.settle()
        assertNull(latestAlert())
    }

    @Test
    fun updatePromptAtMostOncePerDay() {
        backend = TestSupport.startBackend()
        // The backend reads these properties to offer version 1.0.4. They are cleared in finally
        // so no other test sees them.
        System.setProperty("backend.update.versionCode", "5")
        System.setProperty("backend.update.versionName", "1.0.4")
        try {
            launch()
            TestSupport.waitUntil { latestAlert() != null }
            assertEquals("发现新版本 1.0.4", latestAlert()!!.titleText())
            // Today's date is stored in yyyy-MM-dd form, which is what stops a second prompt on
            // the same day.
            assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), prefs.getLastUpdatePromptDate())

            ShadowDialog.reset()
            launch()
            TestSupport.settle()
            assertNull(latestAlert())
        } finally {
            System.clearProperty("backend.update.versionCode")
            System.clearProperty("backend.update.versionName")
        }
    }

    @Test
    fun lastMonthsActiveDaysReportedOnce() {
        backend = TestSupport.startBackend()
        // The month before the current one, as yyyy-MM, the same form used in the ring-count keys.
        val lastMonth = SimpleDateFormat("yyyy-MM", Locale.US).format(Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time)
        val api = com.elralio.alarm.data.ApiService()
        val token = kotlinx.coroutines.runBlocking {
            api.sendCode("13900000001")
            val code = backend!!.outbox().last()[1].filter { it.isDigit() }.take(6)
            api.login("13900000001", code, "").token
        }
        prefs.setUser(User(phone = "13900000001", token = token, isLoggedIn = true, giftRemaining = 10))
        // Writes straight into the preference file that PreferenceManager reads, using keys of the
        // form ring_count_ followed by a yyyy-MM-dd date.
        val records = app.getSharedPreferences("elralio_alarm_prefs", Context.MODE_PRIVATE).edit()
        // 21 days of last month, each with 3 rings.
        for (day in 1..21) records.putInt("ring_count_$lastMonth-%02d".format(day), 3)
        // A ring count from a much older month, which is not expected among the recorded months.
        records.putInt("ring_count_2000-01-01", 5).apply()

        launch()
        TestSupport.waitUntil { prefs.getLastReportedMonth() == lastMonth }
        // Reporting last month's 21 active days is expected to add 5 bonus texts.
        assertEquals(5, prefs.getUser().bonusRemaining)
        assertEquals(listOf(lastMonth), prefs.getRecordedMonths())

        launch()
        TestSupport.settle()
        // A second launch leaves the bonus at 5, so the month is reported only once.
        assertEquals(5, prefs.getUser().bonusRemaining)
    }
}
