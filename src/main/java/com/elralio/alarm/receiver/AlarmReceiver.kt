/*
 * Handles alarm broadcasts. For a main trigger it reloads the stored plan named by the "plan_id"
 * extra, starts AlarmService, and arranges the plan's next trigger; for a "preload" trigger it
 * only warms up an ad. Periodic plans are rescheduled here by finding the next fixed time or
 * interval step inside today's window that passes the repeat-mode day filter, or else the window's
 * first time on a later day. Normal repeating plans are handed to SmsSender. Each scheduled
 * occurrence sets two exact alarms back at this receiver: the main one and a preload one 60
 * seconds earlier.
 */
package com.elralio.alarm.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.elralio.alarm.ad.AdManager
import com.elralio.alarm.data.PreferenceManager
import com.elralio.alarm.data.SmsSender
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.model.alarmPreloadRequestCode
import com.elralio.alarm.model.alarmRequestCode
import com.elralio.alarm.service.AlarmService
import com.elralio.alarm.util.AppClock
import com.elralio.alarm.util.LunarCalendar
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val planId = intent.getLongExtra("plan_id", -1L)
        val isPreload = intent.getBooleanExtra("preload", false)

        // Preload broadcasts return before any plan lookup, so planId here is only logged, and a
        // missing or disabled plan doesn't stop the ad preload.
        if (isPreload) {
            Log.d("AlarmReceiver", "广告预加载触发 planId=$planId")
            // 广告预加载：初始化后提前加载广告
            AdManager.initFromContext(context)
            AdManager.preloadAlarmAd()
            return
        }

        Log.d("AlarmReceiver", "闹钟触发 planId=$planId")

        // -1 is the getLongExtra default, meaning the intent carried no plan id.
        if (planId == -1L) return

        // 从持久化中读取最新的闹钟计划
        val prefs = PreferenceManager(context)
        // Reading the plan fresh from storage, not from the intent, means edits or deletions made
        // after scheduling take effect; a deleted plan fires nothing and schedules nothing.
        val plan = prefs.getAlarmPlans().find { it.id == planId }

        if (plan == null) {
            Log.d("AlarmReceiver", "未找到闹钟计划 planId=$planId")
            return
        }
        if (!plan.enabled) return

        Log.d("AlarmReceiver", "闹钟: ${plan.name} type=${plan.type}")

        // goAsync keeps the broadcast alive after onReceive returns; each later return path calls
        // finish on it.
        val pendingResult = goAsync()

        // 启动闹钟服务
        val serviceIntent = Intent(context, AlarmService::class.java).apply {
            putExtra("plan_id", planId)
        }
        // From API 26 a background start has to go through startForegroundService, which obliges
        // AlarmService to enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }

        // 如果是稍后提醒，不调度下一次
        if (plan.isSnoozed) {
            pendingResult.finish()
            return
        }

        // === 周期闹钟：自行调度下一次触发 ===
        if (plan.type == AlarmType.PERIODIC) {
            scheduleNextPeriodic(context, plan)
        }

        // === 普通闹钟：重新调度下一次 ===
        if (plan.type == AlarmType.NORMAL &&
            plan.repeatMode != RepeatMode.ONCE &&
            plan.repeatMode != RepeatMode.SPECIFIC_DATE
        ) {
            // Normal alarms in ONCE or SPECIFIC_DATE mode get no follow-up here; every other
            // repeat mode is rescheduled by SmsSender.
            SmsSender(context).scheduleNextAlarm(plan)
        }

        pendingResult.finish()
    }

    /**
     * Fixed mode is used only when periodicMode is "fixed" and the list has entries; an empty
     * fixed list falls back to interval stepping. A null result means today's window has no more
     * triggers.
     */
    private fun scheduleNextPeriodic(context: Context, plan: AlarmPlan) {
        val now = AppClock.calendar()
        val nextTime: Calendar?

        if (plan.periodicMode == "fixed" && plan.fixedTimes.isNotEmpty()) {
            nextTime = findNextFixedTime(now, plan)
        } else {
            nextTime = findNextIntervalTime(now, plan)
        }

        if (nextTime == null) {
            // ONCE plans are disabled in storage instead of rolled to another day, and no alarm is
            // set for them.
            if (plan.repeatMode == RepeatMode.ONCE) {
                // ONCE模式：今天的固定时间已全部触发完毕，关闭闹钟
                Log.d("AlarmReceiver", "周期任务 ${plan.name} ONCE模式：今天没有更多触发时间，关闭闹钟")
                val prefs = PreferenceManager(context)
                prefs.updateAlarmPlan(plan.copy(enabled = false))
                return
            }
            // 今天没有更多触发时间了（超出时间段），安排到下一个时间段的第一个时间点
            Log.d("AlarmReceiver", "周期任务 ${plan.name}：今天没有更多触发时间，安排到明天")
            // Uses the earliest fixedTimes entry, whatever their stored order. An unparsable
            // hour falls back to startHour, and an unparsable minute falls back to 0.
            val (tomorrowHour, tomorrowMinute) = if (plan.periodicMode == "fixed" && plan.fixedTimes.isNotEmpty()) {
                // Example: ["14:00", "07:30", "9:x"] maps to (14,0), (7,30), (9,0) and picks
                // 07:30.
                plan.fixedTimes.map { it.split(":") }
                    .map { parts -> (parts.getOrNull(0)?.toIntOrNull() ?: plan.startHour) to (parts.getOrNull(1)?.toIntOrNull() ?: 0) }
                    .minWith(compareBy({ it.first }, { it.second }))
            } else {
                plan.startHour to plan.startMinute
            }
            // Starts from today's date at that time. With a window 22:00–06:00 that just ended at
            // 06:00, 22:00 today is still ahead and no day is added; with a day window ending at
            // 18:00, an 08:00 start has passed and moves to tomorrow.
            val tomorrow = AppClock.calendar().apply {
                set(Calendar.HOUR_OF_DAY, tomorrowHour)
                set(Calendar.MINUTE, tomorrowMinute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A window past midnight ends in the morning; its next start is still ahead today.
                if (timeInMillis <= now.timeInMillis) add(Calendar.DAY_OF_YEAR, 1)
            }
            val sender = SmsSender(context)
            // The candidate is passed to SmsSender.findNextAllowedDate, whose epoch-millisecond
            // result becomes the actual trigger time.
            val adjustedTime = sender.findNextAllowedDate(tomorrow, plan)
            val adjustedCal = Calendar.getInstance().apply { timeInMillis = adjustedTime }
            scheduleAlarm(context, plan.id, adjustedCal)
            return
        }

        Log.d("AlarmReceiver", "周期任务 ${plan.name} 下次触发: ${nextTime.time}")
        scheduleAlarm(context, plan.id, nextTime)
    }

    /**
     * 查找下一个固定时间点（今天内）
     */
    private fun findNextFixedTime(now: Calendar, plan: AlarmPlan): Calendar? {
        // Minutes since midnight, e.g. 10:15 gives 615; seconds are ignored.
        val currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)

        val times = plan.fixedTimes.mapNotNull { timeStr ->
            val parts = timeStr.split(":")
            // Only entries with exactly two colon-separated numbers count here, so "7" or
            // "7:30:00" are dropped, unlike the fallback parsing in scheduleNextPeriodic.
            if (parts.size == 2) {
                val hour = parts[0].toIntOrNull() ?: return@mapNotNull null
                val minute = parts[1].toIntOrNull() ?: return@mapNotNull null
                hour * 60 + minute
            } else null
        }.sorted()

        if (times.isEmpty()) return null

        // Strictly greater, so a time equal to the current minute, the one just fired, is skipped.
        // Example: times [480, 750] at 615 yields 750, i.e. 12:30 today.
        for (t in times) {
            if (t > currentMinutes) {
                // 找到了今天的下一个时间
                val result = buildCalendar(now, t)
                // Every candidate shares today's date, so if today is disallowed the loop ends and
                // null is returned.
                if (isDayAllowed(result, plan)) return result
            }
        }

        // 今天没有更多时间点
        return null
    }

    /**
     * 查找下一个间隔时间点（今天内）
     */
    private fun findNextIntervalTime(now: Calendar, plan: AlarmPlan): Calendar? {
        // Cloning leaves now untouched; a positive intervalMinutes takes precedence over
        // intervalHours.
        val next = now.clone() as Calendar
        if (plan.intervalMinutes > 0) {
            next.add(Calendar.MINUTE, plan.intervalMinutes)
        } else {
            next.add(Calendar.HOUR_OF_DAY, plan.intervalHours)
        }
        next.set(Calendar.SECOND, 0)
        next.set(Calendar.MILLISECOND, 0)

        // 检查是否还在时间段内
        val nextMinutes = next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE)
        val startMinutes = plan.startHour * 60 + plan.startMinute
        val endMinutes = plan.endHour * 60 + plan.endMinute

        // An end at or before the start means the window crosses midnight. Example: window
        // 22:00–06:00 (start 1320, end 360), now 21:50 plus 30 minutes gives 22:20 = 1340 ≥ 1320,
        // in range; 06:20 = 380 would be out. Both ends are inclusive.
        val inRange = if (endMinutes <= startMinutes) {
            nextMinutes >= startMinutes || nextMinutes <= endMinutes
        } else {
            nextMinutes in startMinutes..endMinutes
        }

        if (!inRange) {
            // 超出时间段，返回 null 表示今天没有更多触发
            return null
        }

        // If the step crossed midnight, the day filter checks the new date.
        return if (isDayAllowed(next, plan)) next else null
    }

    /**
     * Keeps the base date and sets the clock, e.g. 750 becomes 12:30:00.000.
     */
    private fun buildCalendar(base: Calendar, totalMinutes: Int): Calendar {
        return (base.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, totalMinutes / 60)
            set(Calendar.MINUTE, totalMinutes % 60)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * ONCE, DAILY and SPECIFIC_DATE accept any date; in the other modes an empty filter list
     * leaves that part unrestricted.
     */
    private fun isDayAllowed(calendar: Calendar, plan: AlarmPlan): Boolean {
        return when (plan.repeatMode) {
            RepeatMode.ONCE, RepeatMode.DAILY -> true
            RepeatMode.WEEKLY -> {
                if (plan.daysOfWeek.isEmpty()) return true
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                // Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through
                // Sunday 7, e.g. MONDAY (2) becomes 1 and SUNDAY becomes 7.
                val todayValue = if (dayOfWeek == Calendar.SUNDAY) 7 else dayOfWeek - 1
                todayValue in plan.daysOfWeek
            }
            RepeatMode.MONTHLY -> {
                // MONTHLY reads the daysOfWeek entries as day-of-month numbers, lunar or solar
                // according to isLunar.
                if (plan.daysOfWeek.isEmpty()) return true
                if (plan.isLunar) {
                    val lunar = LunarCalendar.solarToLunar(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    // lunar[2] is day name like "初十", convert to number
                    val lunarDay = lunarDayNumber(lunar[2])
                    lunarDay in plan.daysOfWeek
                } else {
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    day in plan.daysOfWeek
                }
            }
            RepeatMode.YEARLY -> {
                if (plan.isLunar) {
                    val lunar = LunarCalendar.solarToLunar(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    val lunarMonth = lunarMonthNumber(lunar[1])
                    val lunarDay = lunarDayNumber(lunar[2])
                    // Month and day filters are checked independently and both must pass.
                    val monthOk = plan.yearlyMonths.isEmpty() || lunarMonth in plan.yearlyMonths
                    val dayOk = plan.daysOfWeek.isEmpty() || lunarDay in plan.daysOfWeek
                    monthOk && dayOk
                } else {
                    val month = calendar.get(Calendar.MONTH) + 1
                    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                    val monthOk = plan.yearlyMonths.isEmpty() || month in plan.yearlyMonths
                    val dayOk = plan.daysOfWeek.isEmpty() || dayOfMonth in plan.daysOfWeek
                    monthOk && dayOk
                }
            }
            RepeatMode.SPECIFIC_DATE -> true
        }
    }

    private fun lunarDayNumber(dayName: String): Int {
        val map = mapOf(
            "初一" to 1, "初二" to 2, "初三" to 3, "初四" to 4, "初五" to 5,
            "初六" to 6, "初七" to 7, "初八" to 8, "初九" to 9, "初十" to 10,
            "十一" to 11, "十二" to 12, "十三" to 13, "十四" to 14, "十五" to 15,
            "十六" to 16, "十七" to 17, "十八" to 18, "十九" to 19, "二十" to 20,
            "廿一" to 21, "廿二" to 22, "廿三" to 23, "廿四" to 24, "廿五" to 25,
            "廿六" to 26, "廿七" to 27, "廿八" to 28, "廿九" to 29, "三十" to 30
        )
        // Unknown names give 0, which matches a configured day only if 0 is in the list.
        return map[dayName] ?: 0
    }

    private fun lunarMonthNumber(monthName: String): Int {
        // Dropping the leap-month prefix makes a leap month share the number of the regular month
        // with the same name; unknown names give 0.
        val cleaned = monthName.removePrefix("闰")
        val map = mapOf(
            "正" to 1, "二" to 2, "三" to 3, "四" to 4, "五" to 5,
            "六" to 6, "七" to 7, "八" to 8, "九" to 9, "十" to 10,
            "冬" to 11, "腊" to 12
        )
        return map[cleaned] ?: 0
    }

    private fun scheduleAlarm(context: Context, planId: Long, calendar: Calendar) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // 1. 主闹钟触发
        val mainIntent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("plan_id", planId)
        }
        // PendingIntent matching ignores extras, so the plan-based request code separates plans,
        // and the distinct preload code keeps the two alarms from replacing each other. Setting an
        // alarm for an equal PendingIntent replaces the earlier one, so rescheduling a plan
        // overwrites rather than duplicates.
        val mainPendingIntent = PendingIntent.getBroadcast(
            context,
            planId.alarmRequestCode(),
            mainIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val triggerTime = calendar.timeInMillis
        setExactAlarm(alarmManager, triggerTime, mainPendingIntent)

        // 2. 提前一分钟触发广告预加载
        val preloadIntent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("plan_id", planId)
            putExtra("preload", true)
        }
        val preloadPendingIntent = PendingIntent.getBroadcast(
            context,
            planId.alarmPreloadRequestCode(),
            preloadIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // 60 * 1000L is 60,000 ms, so a trigger at 08:00:00 preloads at 07:59:00.
        val preloadTime = triggerTime - 60 * 1000L // 提前一分钟
        setExactAlarm(alarmManager, preloadTime, preloadPendingIntent)
    }

    /**
     * Tries setAlarmClock, then setExactAndAllowWhileIdle, then plain set, each only when the
     * previous one throws, e.g. a SecurityException when exact alarms aren't permitted. RTC_WAKEUP
     * takes wall-clock time; the last call is inexact, and an exception from it propagates.
     */
    private fun setExactAlarm(alarmManager: AlarmManager, triggerAtMillis: Long, pendingIntent: PendingIntent) {
        try {
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(triggerAtMillis, null),
                pendingIntent
            )
        } catch (e: Exception) {
            try {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
            } catch (e2: Exception) {
                alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
            }
        }
    }
}
