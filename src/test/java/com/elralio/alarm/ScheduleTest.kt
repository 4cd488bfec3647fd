/*
 * Drives the alarm editor through Robolectric, then checks the plans stored through
 * PreferenceManager and the alarms set in the shadow AlarmManager. It also checks next-trigger
 * rules directly, either by scheduling a plan through SmsSender or by broadcasting to
 * AlarmReceiver. Every case runs against AppClock.fixedMillis, set before each test to Wednesday
 * 2026-12-16 10:00 and cleared afterwards, so expected times are absolute local timestamps built
 * with at. Scheduled alarms are split into main alarms and preloads by the "preload" boolean extra
 * on each PendingIntent's saved intent. The schedule and fire helpers cancel every alarm left by
 * the previous step before acting, so each assertion sees only that step's alarms.
 */
package com.elralio.alarm

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.elralio.alarm.TestSupport.app
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.data.SmsSender
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.receiver.AlarmReceiver
import com.elralio.alarm.ui.AlarmEditActivity
import com.elralio.alarm.ui.MonthPickerActivity
import com.elralio.alarm.ui.TimePickerActivity
import com.elralio.alarm.util.AppClock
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Saving and scheduling alarms, and the next-time rules they rest on; "now" is a clock the test sets. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    /**
     * Works on the same stored plans the app code reads, so a plan saved here is what the editor,
     * SmsSender and AlarmReceiver find by its id.
     */
    private val prefs = PreferenceManager(app)
    /**
     * A getter, so each use fetches the shadow again and its scheduledAlarms shows every alarm set
     * so far.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Takes a 1-based month and passes m - 1 because Calendar months start at 0. clear() first
     * zeroes seconds and milliseconds, so results compare exactly with triggers set on whole
     * minutes. For example, at(2026, 12, 16, 10, 0) is 10:00 on 16 December 2026 in the default
     * time zone.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int): Long =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min) }.timeInMillis

    /** Trigger times of the main alarms (not the preloads), earliest first. */
    private fun mainAlarms(): List<Long> = alarmManager.scheduledAlarms
        .filter { !shadowOf(it.operation).savedIntent.getBooleanExtra("preload", false) }
        .map { it.triggerAtMs }.sorted()

    /**
     * The counterpart of mainAlarms: only the alarms whose intent carries preload=true, also
     * sorted earliest first.
     */
    private fun preloads(): List<Long> = alarmManager.scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.getBooleanExtra("preload", false) }
        .map { it.triggerAtMs }.sorted()

    @Before
    fun setUp() {
        // Sends any network call to a port where nothing listens, so it fails at once instead of
        // waiting.
        TestSupport.noBackend()
        AppClock.fixedMillis = at(2026, 12, 16, 10, 0) // a Wednesday
    }

    @After
    fun tearDown() {
        // AppClock.fixedMillis is a shared static field, so it is reset here to keep this test's
        // time from carrying over into other tests.
        AppClock.fixedMillis = null
    }

    /**
     * A null type leaves the extra off, so the editor opens with its own default form. setup()
     * runs the full start lifecycle, so views and listeners are ready.
     */
    private fun editor(type: String? = null): AlarmEditActivity {
        val intent = Intent(app, AlarmEditActivity::class.java)
        if (type != null) intent.putExtra(AlarmEditActivity.EXTRA_ALARM_TYPE, type)
        return Robolectric.buildActivity(AlarmEditActivity::class.java, intent).setup().get()
    }

    /**
     * Uses performClick so the view's own click listener runs, just as a tap would.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Setting value on a NumberPicker in code does not fire its listener. The listener is
     * therefore called by hand with the old and new values, so the editor sees the change as it
     * would see a user scroll.
     */
    private fun pick(picker: NumberPicker, value: Int) {
        val old = picker.value
        picker.value = value
        shadowOf(picker).onValueChangeListener?.onValueChange(picker, old, value)
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. Picker chips are
     * found by their labels this way. It returns null when nothing matches, and the !! in
     * usePicker then fails the test.
     */
    private fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }

    /** Opens the picker the editor started, taps the chips with these labels, confirms and hands the result back. */
    private fun <T : Activity> usePicker(editor: Activity, cls: Class<T>, confirm: Int, vararg labels: String) {
        // Takes the editor's pending started-for-result activity off its queue, so each call
        // consumes one launch.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component?.className)
        val picker = Robolectric.buildActivity(cls, started.intent).setup().get()
        labels.forEach { findText(picker.window.decorView, it)!!.performClick() }
        picker.findViewById<View>(confirm).performClick()
        // Delivers the picker's result code and intent to the editor; this is how the chosen
        // values reach the form.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun weeklyNormalAlarmIsSavedAndScheduledOnTheNextChosenDay() {
        val edit = editor()
        pick(edit.findViewById(R.id.npHour), 7)
        pick(edit.findViewById(R.id.npMin), 30)
        edit.click(R.id.chipWeekly)
        edit.click(R.id.chipThu) // Mon..Fri chosen by default: Thursday off leaves Mon, Tue, Wed, Fri
        edit.click(R.id.btnSave)

        val plan = prefs.getAlarmPlans().single()
        // Days are numbered from Monday as 1, so Thursday, the day switched off, is the missing 4.
        assertEquals(setOf(1, 2, 3, 5), plan.daysOfWeek)
        assertEquals(RepeatMode.WEEKLY, plan.repeatMode)
        assertEquals(listOf(at(2026, 12, 18, 7, 30)), mainAlarms()) // Wednesday 07:30 has passed, Thursday is off
        // The preload is set one minute before the main alarm: 07:29 for a 07:30 ring.
        assertEquals(listOf(at(2026, 12, 18, 7, 29)), preloads())
        assertTrue(edit.isFinishing)
    }

    @Test
    fun lunarMonthlyAlarmRingsOnTheNextFirstOfTheLunarMonth() {
        val edit = editor()
        pick(edit.findViewById(R.id.npHour), 8)
        edit.click(R.id.chipMonthly)
        // Unlike NumberPicker.setValue, setChecked runs the switch's change listener, so no manual
        // call is needed here.
        edit.findViewById<SwitchCompat>(R.id.swLunarMonthly).isChecked = true
        edit.click(R.id.tvMonthDays)
        usePicker(edit, MonthPickerActivity::class.java, R.id.btnMonthConfirm, "初一")
        edit.click(R.id.btnSave)

        val plan = prefs.getAlarmPlans().single()
        assertTrue(plan.isLunar)
        // For a monthly plan, the chosen day of the month is stored in daysOfWeek; the first lunar
        // day is 1.
        assertEquals(setOf(1), plan.daysOfWeek)
        assertEquals(listOf(at(2027, 1, 8, 8, 0)), mainAlarms()) // 腊月初一
    }

    @Test
    fun fixedTimesPeriodicTaskNeedsATimeThenRingsAtTheNextOne() {
        val edit = editor("PERIODIC")
        // Saving a fixed-times task with no time picked is refused with a toast, and nothing is
        // stored.
        edit.click(R.id.btnSave)
        assertEquals("请先选择至少一个时间点", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getAlarmPlans().isEmpty())

        assertTrue(edit.findViewById<SwitchCompat>(R.id.swAutoSms).isChecked) // the code's default, SMS on
        // The check is on the location switch's parent row, which is what is shown or hidden for
        // this task type.
        assertEquals(View.VISIBLE, (edit.findViewById<View>(R.id.swLocation).parent as View).visibility)
        edit.click(R.id.tvFixedTimes)
        usePicker(edit, TimePickerActivity::class.java, R.id.btnTimeConfirm, "9点", "21点")
        edit.findViewById<TextView>(R.id.etName).text = "吃药提醒任务"
        edit.click(R.id.btnSave)

        val plan = prefs.getAlarmPlans().single()
        assertEquals(AlarmType.PERIODIC, plan.type)
        assertEquals("吃药提醒任", plan.name) // periodic names keep 5 characters
        assertEquals(listOf("09:00", "21:00"), plan.fixedTimes)
        assertTrue(plan.smsEnabled)
        // Now is 10:00, so 09:00 has passed and the first ring is 21:00 today.
        assertEquals(listOf(at(2026, 12, 16, 21, 0)), mainAlarms())
    }

    @Test
    fun intervalTaskRingsAtTheNextSlotInsideItsWindow() {
        val edit = editor("PERIODIC")
        // The one-minute interval chip starts hidden in this form.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.chipInterval1min).visibility)
        edit.click(R.id.chipModeInterval)
        edit.findViewById<NumberPicker>(R.id.npStartHour).value = 8
        edit.findViewById<NumberPicker>(R.id.npEndHour).value = 18
        edit.click(R.id.chipInterval2)
        // Turning location on without the permission granted is refused: the toast appears and the
        // switch is set back to off.
        edit.findViewById<SwitchCompat>(R.id.swLocation).isChecked = true
        assertEquals("请先授权位置权限", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.findViewById<SwitchCompat>(R.id.swLocation).isChecked)
        edit.click(R.id.swAutoSms) // one tap turns SMS off
        edit.click(R.id.btnSave)

        val plan = prefs.getAlarmPlans().single()
        assertEquals("interval", plan.periodicMode)
        assertEquals(2, plan.intervalHours)
        assertFalse(plan.locationEnabled)
        assertFalse(plan.smsEnabled)
        // Slots run every 2 hours from 08:00. Now is exactly 10:00, and that slot is not taken, so
        // the first ring is 12:00.
        assertEquals(listOf(at(2026, 12, 16, 12, 0)), mainAlarms())
    }

    @Test
    fun editingKeepsTheIdAndReschedules() {
        val old = AlarmPlan(id = 42, name = "旧", type = AlarmType.NORMAL, alarmHour = 6, repeatMode = RepeatMode.DAILY)
        prefs.addAlarmPlan(old)
        // Scheduled first, so the old plan's alarm for 06:00 tomorrow is already set before the
        // edit.
        SmsSender(app).scheduleNextAlarm(old)
        // Opened with EXTRA_PLAN_ID, the editor loads the stored plan and shows the editing title.
        val edit = Robolectric.buildActivity(AlarmEditActivity::class.java,
            Intent(app, AlarmEditActivity::class.java).putExtra(AlarmEditActivity.EXTRA_PLAN_ID, 42L)).setup().get()
        assertEquals("编辑闹钟", edit.findViewById<TextView>(R.id.tvTitle).text.toString())
        pick(edit.findViewById(R.id.npHour), 11)
        edit.click(R.id.btnSave)
        assertEquals(42L, prefs.getAlarmPlans().single().id)
        // A single main alarm at 11:00 today remains, and the old 06:00 alarm is gone.
        // Rescheduling under the same id therefore replaces the earlier alarm rather than adding
        // one.
        assertEquals(listOf(at(2026, 12, 16, 11, 0)), mainAlarms())
    }

    @Test
    fun refusalsShowTheirToastAndSaveNothing() {
        val edit = editor()
        // Each repeat mode checks its own required field, and each refused save shows that mode's
        // toast.
        edit.click(R.id.chipSpecificDate)
        edit.click(R.id.btnSave)
        assertEquals("请先选择日期", ShadowToast.getTextOfLatestToast())
        edit.click(R.id.chipMonthly)
        edit.click(R.id.btnSave)
        assertEquals("请先选择每月响铃的日期", ShadowToast.getTextOfLatestToast())
        edit.click(R.id.chipYearly)
        edit.click(R.id.btnSave)
        assertEquals("请先选择每年响铃的月份", ShadowToast.getTextOfLatestToast())
        // Yearly needs both months and days: with March picked, the next save is refused for the
        // missing day.
        edit.click(R.id.tvYearlyMonths)
        usePicker(edit, MonthPickerActivity::class.java, R.id.btnMonthConfirm, "3月")
        edit.click(R.id.btnSave)
        assertEquals("请先选择每年响铃的日期", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getAlarmPlans().isEmpty())
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun datePickerRefusesAPastDayAndShowsTheLunarDate() {
        val edit = editor()
        edit.click(R.id.chipSpecificDate)
        edit.click(R.id.tvSpecificDate)
        val dialog = ShadowDialog.getLatestDialog()
        // Month 11 is before the current December, so confirming is refused with a toast; the same
        // dialog is then used again.
        dialog.findViewById<NumberPicker>(R.id.npMonth).value = 11
        dialog.findViewById<Button>(R.id.btnConfirm).performClick()
        assertEquals("不能选择过去的日期", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<NumberPicker>(R.id.npMonth).value = 12
        dialog.findViewById<NumberPicker>(R.id.npDay).value = 31
        dialog.findViewById<Button>(R.id.btnConfirm).performClick()
        // The chosen date is shown together with its lunar date.
        assertTrue(edit.findViewById<TextView>(R.id.tvSpecificDate).text.toString()
            .contains("已选日期：2026-12-31\n农历 丙午年 冬月廿三"))
        pick(edit.findViewById(R.id.npHour), 9)
        edit.click(R.id.btnSave)
        assertEquals(listOf(at(2026, 12, 31, 9, 0)), mainAlarms())
    }

    /**
     * Schedules one plan as of now without the editor. Earlier alarms are cancelled, the stored
     * list is replaced by this plan (so its enabled flag can be read afterwards), SmsSender sets
     * the next alarm, and the main trigger times are returned.
     */
    private fun schedule(plan: AlarmPlan, now: Long): List<Long> {
        ShadowAlarmManagerReset.reset()
        AppClock.fixedMillis = now
        prefs.saveAlarmPlans(listOf(plan))
        SmsSender(app).scheduleNextAlarm(plan)
        return mainAlarms()
    }

    @Test
    fun nextTimeForEachRepeatMode() {
        // repeatMode keeps its default here; from 07:00 it rings at 08:00 the same day.
        val normal = AlarmPlan(id = 7, type = AlarmType.NORMAL, alarmHour = 8)
        // once and daily: today when still ahead, else tomorrow
        assertEquals(listOf(at(2026, 12, 17, 8, 0)), schedule(normal.copy(repeatMode = RepeatMode.ONCE), at(2026, 12, 16, 9, 0)))
        assertEquals(listOf(at(2026, 12, 16, 8, 0)), schedule(normal, at(2026, 12, 16, 7, 0)))
        // month ends: the 31st is skipped by months without one
        val monthly = normal.copy(repeatMode = RepeatMode.MONTHLY, daysOfWeek = setOf(31))
        // From 15 November: November has no 31st, so the next ring is 31 December.
        assertEquals(listOf(at(2026, 12, 31, 8, 0)), schedule(monthly, at(2026, 11, 15, 9, 0)))
        // From 09:00 on 31 January: today's 08:00 has passed and February has no 31st, so the next
        // ring is 31 March.
        assertEquals(listOf(at(2027, 3, 31, 8, 0)), schedule(monthly, at(2027, 1, 31, 9, 0)))
        // year end rolls into next year
        val yearly = normal.copy(repeatMode = RepeatMode.YEARLY, yearlyMonths = setOf(1), daysOfWeek = setOf(5))
        assertEquals(listOf(at(2027, 1, 5, 8, 0)), schedule(yearly, at(2026, 12, 20, 9, 0)))
        // lunar new year (正月初一)
        assertEquals(listOf(at(2027, 2, 6, 8, 0)), schedule(yearly.copy(isLunar = true, daysOfWeek = setOf(1)), at(2026, 12, 20, 9, 0)))
        // a given date: in the future it is set, in the past nothing is
        val dated = normal.copy(repeatMode = RepeatMode.SPECIFIC_DATE, specificDate = "2027-05-01")
        assertEquals(listOf(at(2027, 5, 1, 8, 0)), schedule(dated, at(2026, 12, 20, 9, 0)))
        // The day after the given date, no alarm is set at all.
        assertEquals(emptyList<Long>(), schedule(dated, at(2027, 5, 2, 9, 0)))
    }

    @Test
    fun periodicFirstRingInsideWindowsAndOnAllowedDays() {
        // The 22-to-6 window crosses midnight. At 03:00 the next 2-hour slot counted from 22:00 is
        // 04:00.
        val night = AlarmPlan(id = 8, periodicMode = "interval", startHour = 22, endHour = 6, intervalHours = 2)
        assertEquals(listOf(at(2026, 12, 16, 4, 0)), schedule(night, at(2026, 12, 16, 3, 0)))
        // At 07:00 the time is outside the window, so the first slot is 22:00 tonight.
        assertEquals(listOf(at(2026, 12, 16, 22, 0)), schedule(night, at(2026, 12, 16, 7, 0)))
        val day = AlarmPlan(id = 9, periodicMode = "interval", startHour = 8, endHour = 18, intervalHours = 2)
        // At 19:00 the 08:00 to 18:00 window is over for the day, so the first slot is 08:00
        // tomorrow.
        assertEquals(listOf(at(2026, 12, 17, 8, 0)), schedule(day, at(2026, 12, 16, 19, 0)))
        // saved on a Saturday, a Mon-Fri task first rings at Monday's first slot
        val weekdays = setOf(1, 2, 3, 4, 5)
        // Saturday 19 December at 14:25 lies inside the window, but the allowed days take
        // precedence: Monday is 21 December.
        assertEquals(listOf(at(2026, 12, 21, 8, 0)),
            schedule(day.copy(repeatMode = RepeatMode.WEEKLY, daysOfWeek = weekdays), at(2026, 12, 19, 14, 25)))
        // The times are stored out of order, yet Monday's first ring is 07:30, the earlier time,
        // not the first entry in the list.
        assertEquals(listOf(at(2026, 12, 21, 7, 30)), schedule(AlarmPlan(id = 13, fixedTimes = listOf("16:50", "07:30"),
            repeatMode = RepeatMode.WEEKLY, daysOfWeek = weekdays), at(2026, 12, 19, 14, 25)))
        // "today only" with nothing left today is switched off instead
        assertEquals(emptyList<Long>(), schedule(day.copy(repeatMode = RepeatMode.ONCE), at(2026, 12, 16, 19, 0)))
        // The stored plan, not only the schedule, ends up disabled.
        assertFalse(prefs.getAlarmPlans().single().enabled)
    }

    /**
     * Simulates a ring at now. The broadcast names the plan by plan_id, and idling the main looper
     * lets the receiver finish before the newly set main alarms are read.
     */
    private fun fire(plan: AlarmPlan, now: Long): List<Long> {
        ShadowAlarmManagerReset.reset()
        AppClock.fixedMillis = now
        prefs.saveAlarmPlans(listOf(plan))
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("plan_id", plan.id))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return mainAlarms()
    }

    @Test
    fun receiverChoosesTheNextOccurrence() {
        val fixed = AlarmPlan(id = 10, fixedTimes = listOf("09:00", "21:00"))
        // A ring at 09:00 sets the next fixed time, 21:00 the same day.
        assertEquals(listOf(at(2026, 12, 16, 21, 0)), fire(fixed, at(2026, 12, 16, 9, 0)))
        // After the day's last time, the next ring is tomorrow's first.
        assertEquals(listOf(at(2026, 12, 17, 9, 0)), fire(fixed, at(2026, 12, 16, 21, 0)))
        val weekly = fixed.copy(repeatMode = RepeatMode.WEEKLY, daysOfWeek = setOf(1))
        // With only Monday allowed, a ring on Wednesday night moves the next one to Monday 21
        // December at 09:00.
        assertEquals(listOf(at(2026, 12, 21, 9, 0)), fire(weekly, at(2026, 12, 16, 21, 0)))
        // times stored out of order: tomorrow starts at the earliest
        assertEquals(listOf(at(2026, 12, 17, 9, 0)), fire(fixed.copy(fixedTimes = listOf("21:00", "09:00")), at(2026, 12, 16, 21, 0)))
        // a task switched off after it was scheduled neither rings nor schedules again
        shadowOf(app).clearStartedServices()
        assertEquals(emptyList<Long>(), fire(fixed.copy(enabled = false), at(2026, 12, 16, 9, 0)))
        assertNull(shadowOf(app).nextStartedService)

        val night = AlarmPlan(id = 11, periodicMode = "interval", startHour = 22, endHour = 6, intervalHours = 2)
        // At the 22:00 slot, the next slot in the overnight window is midnight on the 17th.
        assertEquals(listOf(at(2026, 12, 17, 0, 0)), fire(night, at(2026, 12, 16, 22, 0)))
        // A ring at 06:00, the window's end, moves the next one to 22:00 the same day.
        assertEquals(listOf(at(2026, 12, 16, 22, 0)), fire(night, at(2026, 12, 16, 6, 0)))

        // A ONCE task ringing at its last time of the day schedules nothing and is stored as
        // disabled.
        assertEquals(emptyList<Long>(), fire(fixed.copy(repeatMode = RepeatMode.ONCE), at(2026, 12, 16, 21, 0)))
        assertFalse(prefs.getAlarmPlans().single().enabled)

        val normal = AlarmPlan(id = 12, type = AlarmType.NORMAL, alarmHour = 7, repeatMode = RepeatMode.WEEKLY, daysOfWeek = setOf(5))
        // A weekly alarm allowed only on Friday, fired on Wednesday, moves to Friday 18 December.
        assertEquals(listOf(at(2026, 12, 18, 7, 0)), fire(normal, at(2026, 12, 16, 7, 0)))
        assertEquals(emptyList<Long>(), fire(normal.copy(repeatMode = RepeatMode.ONCE), at(2026, 12, 16, 7, 0)))
        // A snoozed plan gets no new main alarm from this ring.
        assertEquals(emptyList<Long>(), fire(normal.copy(isSnoozed = true), at(2026, 12, 16, 7, 0)))
    }
}

/**
 * Cancels every alarm in the shadow AlarmManager. toList takes a copy first, so cancel does not
 * change the list being walked.
 */
private object ShadowAlarmManagerReset {
    fun reset() {
        val am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        shadowOf(am).scheduledAlarms.toList().forEach { am.cancel(it.operation) }
    }
}
