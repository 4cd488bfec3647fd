/*
 * Computes the next trigger time for an alarm plan and registers it with AlarmManager, along with
 * a second "preload" broadcast one minute earlier. scheduleNextAlarm picks a path by plan type.
 * Normal plans start from the plan's hour and minute and walk forward by repeat mode. Periodic
 * plans first pick a slot, either from a fixed-time list or from an interval inside a daily
 * window, then apply the same date rules. Both broadcasts target AlarmReceiver with the plan id
 * under per-plan request codes, so scheduling again replaces them and cancelAlarm removes both.
 * getLocationSync is a separate helper that reads a cached location.
 */
package com.elralio.alarm.data

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.AlarmType
import com.elralio.alarm.model.RepeatMode
import com.elralio.alarm.model.alarmPreloadRequestCode
import com.elralio.alarm.model.alarmRequestCode
import com.elralio.alarm.receiver.AlarmReceiver
import com.elralio.alarm.util.AppClock
import com.elralio.alarm.util.LunarCalendar
import java.util.Calendar
import java.util.Date

class SmsSender(private val context: Context) {

    /**
     * Only the periodic ONCE path uses this, to save the plan with enabled = false when no slot is
     * left today.
     */
    private val prefs = PreferenceManager(context)

    /**
     * Reads only cached fixes and never waits for a new one. It returns "lat,lon" or an empty
     * string when permission is missing, no fix is cached, or any exception is thrown.
     */
    fun getLocationSync(): String {
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }
        return try {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The GPS fix is preferred; the network provider is tried only when GPS has none.
            val location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location != null) {
                "${location.latitude},${location.longitude}"
            } else ""
        } catch (_: Exception) { "" }
    }

    fun scheduleNextAlarm(plan: AlarmPlan) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        when (plan.type) {
            AlarmType.NORMAL -> scheduleNormalAlarm(alarmManager, plan)
            AlarmType.PERIODIC -> schedulePeriodicAlarm(alarmManager, plan)
        }
    }

    /**
     * Tries setAlarmClock first, then setExactAndAllowWhileIdle, then set. Each later call runs
     * only if the one before throws, for example when exact alarms are not permitted.
     */
    private fun setExactAlarm(alarmManager: AlarmManager, triggerAtMillis: Long, pendingIntent: PendingIntent) {
        try {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtMillis, null), pendingIntent)
        } catch (_: Exception) {
            try {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            } catch (_: Exception) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            }
        }
    }

    private fun scheduleNormalAlarm(alarmManager: AlarmManager, plan: AlarmPlan) {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("plan_id", plan.id)
        }
        // The request code comes from the plan id and FLAG_UPDATE_CURRENT is set, so rescheduling
        // the same plan replaces its earlier alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, plan.id.alarmRequestCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val now = AppClock.now()

        // 1. 处理指定日期
        if (plan.repeatMode == RepeatMode.SPECIFIC_DATE && plan.specificDate.isNotBlank()) {
            // A date that is past or fails to parse schedules nothing, and any alarm already
            // registered for this plan is left as it is.
            val alarmTime = parseSpecificDate(plan.specificDate, plan.alarmHour, plan.alarmMinute)
            if (alarmTime != null && alarmTime > now) {
                Log.d("SmsSender", "普通闹钟（指定日期）触发: ${Date(alarmTime)}")
                setExactAlarm(alarmManager, alarmTime, pendingIntent)
                // 指定日期也需要预加载
                schedulePreloadAlarm(alarmManager, plan.id, alarmTime)
            } else {
                Log.d("SmsSender", "指定日期已过或无效，不调度: ${plan.specificDate}")
            }
            return
        }

        // 2. 其他重复模式
        val calendar = AppClock.calendar().apply {
            set(Calendar.HOUR_OF_DAY, plan.alarmHour)
            set(Calendar.MINUTE, plan.alarmMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // 如果今天已过该时间，从明天开始查找
        if (calendar.timeInMillis <= now) {
            // After this step the start is strictly in the future, so ONCE and DAILY can use it
            // unchanged.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        // 查找下一个允许触发的日期
        val nextTime = findNextNormalTime(calendar, plan)
        calendar.timeInMillis = nextTime
        Log.d("SmsSender", "普通闹钟触发: ${calendar.time}")
        setExactAlarm(alarmManager, calendar.timeInMillis, pendingIntent)
        // 调度预加载闹钟（提前1分钟）
        schedulePreloadAlarm(alarmManager, plan.id, calendar.timeInMillis)
    }

    /**
     * Expects "year-month-day" split on hyphens; any other part count or a non-numeric part gives
     * null. Calendar.getInstance is lenient, so an out-of-range value such as month 13 rolls into
     * the next year instead of failing.
     */
    private fun parseSpecificDate(dateStr: String, hour: Int, minute: Int): Long? {
        try {
            val parts = dateStr.split("-")
            if (parts.size != 3) return null
            val year = parts[0].toIntOrNull() ?: return null
            val month = parts[1].toIntOrNull() ?: return null
            val day = parts[2].toIntOrNull() ?: return null
            val cal = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, day)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            return cal.timeInMillis
        } catch (_: Exception) { return null }
    }

    private fun schedulePreloadAlarm(alarmManager: AlarmManager, planId: Long, alarmTimeMillis: Long) {
        // If the alarm is less than a minute away, this time is already past, and AlarmManager
        // delivers such an alarm right away.
        val preloadTime = alarmTimeMillis - 60_000L  // 提前1分钟
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("plan_id", planId)
            putExtra("preload", true)
        }
        // Uses its own request code, so the preload and the main alarm exist side by side. The
        // "preload" extra lets the receiver tell the two apart.
        val pendingIntent = PendingIntent.getBroadcast(
            context, planId.alarmPreloadRequestCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        setExactAlarm(alarmManager, preloadTime, pendingIntent)
    }

    /** 从给定时间开始查找下一个允许的闹钟触发时间 */
    private fun findNextNormalTime(calendar: Calendar, plan: AlarmPlan): Long {
        // The calendar must already hold the plan's hour and minute at or after now. The modes
        // below only move the date forward.
        return when (plan.repeatMode) {
            RepeatMode.ONCE -> calendar.timeInMillis
            RepeatMode.DAILY -> calendar.timeInMillis
            RepeatMode.WEEKLY -> findNextWeekDay(calendar, plan)
            RepeatMode.MONTHLY -> findNextMonthDay(calendar, plan)
            RepeatMode.YEARLY -> findNextYearlyDay(calendar, plan)
            RepeatMode.SPECIFIC_DATE -> calendar.timeInMillis
        }
    }

    // 每周模式：从给定日期开始，最多查找8天
    private fun findNextWeekDay(calendar: Calendar, plan: AlarmPlan): Long {
        val c = calendar.clone() as Calendar
        // Checks eight days starting from the given one. If none matches, for example because
        // daysOfWeek is empty, the start is returned unchanged.
        for (i in 0..7) {
            // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7, which is the numbering
            // expected in daysOfWeek.
            val dayOfWeek = if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) 7 else c.get(Calendar.DAY_OF_WEEK) - 1
            if (plan.daysOfWeek.contains(dayOfWeek)) return c.timeInMillis
            c.add(Calendar.DAY_OF_YEAR, 1)
        }
        return calendar.timeInMillis
    }

    // 每月模式
    private fun findNextMonthDay(calendar: Calendar, plan: AlarmPlan): Long {
        val c = calendar.clone() as Calendar
        // In monthly mode daysOfWeek holds days of the month, not weekdays.
        val selectedDays = plan.daysOfWeek.sorted()
        if (selectedDays.isEmpty()) return c.timeInMillis

        if (plan.isLunar) {
            // 农历模式：逐天检查农历日是否在选择列表中
            for (i in 0..399) {
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH) + 1
                val day = c.get(Calendar.DAY_OF_MONTH)
                val lunarParts = LunarCalendar.solarToLunar(year, month, day)
                // Unknown lunar day names give 0.
                val lunarDayNum = lunarDayNumber(lunarParts[2])
                if (lunarDayNum in selectedDays) return c.timeInMillis
                c.add(Calendar.DAY_OF_YEAR, 1)
            }
            // 未找到时顺延一年
            val fallback = calendar.clone() as Calendar
            fallback.add(Calendar.YEAR, 1)
            return fallback.timeInMillis
        } else {
            // 公历模式：按日期查找
            for (i in 0..365) {
                val currentDay = c.get(Calendar.DAY_OF_MONTH)
                for (d in selectedDays) {
                    if (d >= currentDay && d <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        c.set(Calendar.DAY_OF_MONTH, d); return c.timeInMillis
                    }
                }
                // Going to day 1 after adding a month lets every selected day count in the next
                // month.
                c.add(Calendar.MONTH, 1); c.set(Calendar.DAY_OF_MONTH, 1)
            }
        }
        return c.timeInMillis
    }

    /** 将农历日名转换为数字 */
    private fun lunarDayNumber(dayName: String): Int {
        val map = mapOf(
            "初一" to 1, "初二" to 2, "初三" to 3, "初四" to 4, "初五" to 5,
            "初六" to 6, "初七" to 7, "初八" to 8, "初九" to 9, "初十" to 10,
            "十一" to 11, "十二" to 12, "十三" to 13, "十四" to 14, "十五" to 15,
            "十六" to 16, "十七" to 17, "十八" to 18, "十九" to 19, "二十" to 20,
            "廿一" to 21, "廿二" to 22, "廿三" to 23, "廿四" to 24, "廿五" to 25,
            "廿六" to 26, "廿七" to 27, "廿八" to 28, "廿九" to 29, "三十" to 30
        )
        return map[dayName] ?: 0
    }

    // 每年模式
    private fun findNextYearlyDay(calendar: Calendar, plan: AlarmPlan): Long {
        val c = calendar.clone() as Calendar
        // As in monthly mode, daysOfWeek holds days of the month; yearlyMonths holds month numbers
        // 1 to 12.
        val selectedDays = plan.daysOfWeek.sorted()
        val selectedMonths = plan.yearlyMonths.sorted()
        if (selectedMonths.isEmpty() || selectedDays.isEmpty()) return c.timeInMillis

        if (plan.isLunar) {
            // 农历模式：逐天检查
            for (i in 0..799) {
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH) + 1
                val day = c.get(Calendar.DAY_OF_MONTH)
                val lunarParts = LunarCalendar.solarToLunar(year, month, day)
                val lunarMonthNum = lunarMonthNumber(lunarParts[1])
                val lunarDayNum = lunarDayNumber(lunarParts[2])
                if (lunarMonthNum in selectedMonths && lunarDayNum in selectedDays) return c.timeInMillis
                c.add(Calendar.DAY_OF_YEAR, 1)
            }
            return calendar.timeInMillis
        } else {
            // 公历模式：按月份和日期查找
            for (i in 0..365) {
                val cm = c.get(Calendar.MONTH) + 1
                val cd = c.get(Calendar.DAY_OF_MONTH)
                for (m in selectedMonths) {
                    if (m >= cm) {
                        // This moves c to day 1 of month m before the days are checked. If no day
                        // fits, c stays there while the loop tries later months against the
                        // original cm.
                        c.set(Calendar.MONTH, m - 1); c.set(Calendar.DAY_OF_MONTH, 1)
                        val maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH)
                        for (d in selectedDays) {
                            // Only in the starting month must the day be on or after the current
                            // day. Example: months [3, 9], days [15], start 20 June: month 3 is
                            // skipped and 15 September is returned.
                            if (d >= (if (m == cm) cd else 1) && d <= maxDay) {
                                c.set(Calendar.DAY_OF_MONTH, d); return c.timeInMillis
                            }
                        }
                    }
                }
                // Wraps to the first selected month of the next year, where every selected day is
                // allowed.
                c.add(Calendar.YEAR, 1); c.set(Calendar.MONTH, selectedMonths.first() - 1); c.set(Calendar.DAY_OF_MONTH, 1)
            }
        }
        return c.timeInMillis
    }

    /** 将农历月名转换为数字（正月=1, 二月=2, 三月=3, 四月=4, 五月=5, 六月=6, 七月=7, 八月=8, 九月=9, 十月=10, 冬月=11, 腊月=12） */
    private fun lunarMonthNumber(monthName: String): Int {
        // A leap month counts as the plain month of the same name.
        val m = monthName.removePrefix("闰")
        val map = mapOf(
            "正" to 1, "二" to 2, "三" to 3, "四" to 4, "五" to 5, "六" to 6,
            "七" to 7, "八" to 8, "九" to 9, "十" to 10, "冬" to 11, "腊" to 12
        )
        return map[m] ?: 0
    }

    fun findNextAllowedDate(calendar: Calendar, plan: AlarmPlan): Long {
        // Public entry point to the same date rules that normal alarms use.
        return findNextNormalTime(calendar, plan)  // 复用统一逻辑
    }

    private fun schedulePeriodicAlarm(alarmManager: AlarmManager, plan: AlarmPlan) {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("plan_id", plan.id)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context, plan.id.alarmRequestCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val calendar = AppClock.calendar()
        val now = AppClock.now()
        // 当天的第一个时间点（分钟）：间隔模式为时间段开始，固定时间点模式在下面取最早的一个
        var firstSlot = plan.startHour * 60 + plan.startMinute

        if (plan.periodicMode == "fixed" && plan.fixedTimes.isNotEmpty()) {
            // 固定时间点：找今天第一个未过的时间点，否则明天第一个
            val nowMinutes = AppClock.calendar().get(Calendar.HOUR_OF_DAY) * 60 +
                    AppClock.calendar().get(Calendar.MINUTE)
            val pointMinutes = plan.fixedTimes.mapNotNull { time ->
                val parts = time.split(":")
                if (parts.size == 2) {
                    val h = parts[0].toIntOrNull() ?: return@mapNotNull null
                    val m = parts[1].toIntOrNull() ?: return@mapNotNull null
                    h * 60 + m
                } else null
            }.sorted()
            // Slot strings that are not "h:m" with numeric parts are dropped before sorting.
            firstSlot = pointMinutes.first()

            // Strictly later than the current minute, so a slot equal to the current minute rolls
            // over to tomorrow.
            val targetMinutes = pointMinutes.firstOrNull { it > nowMinutes }
            if (targetMinutes != null) {
                calendar.apply {
                    set(Calendar.HOUR_OF_DAY, targetMinutes / 60)
                    set(Calendar.MINUTE, targetMinutes % 60)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
            } else {
                // 今天没有未过的了，取明天第一个
                calendar.apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                    set(Calendar.HOUR_OF_DAY, pointMinutes.first() / 60)
                    set(Calendar.MINUTE, pointMinutes.first() % 60)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
            }
        } else {
            // 固定间隔
            val intervalMs = if (plan.intervalMinutes > 0) {
                plan.intervalMinutes * 60 * 1000L
            } else {
                // intervalMinutes wins when it is positive; otherwise intervalHours is used.
                plan.intervalHours * 60 * 60 * 1000L
            }
            calendar.set(Calendar.HOUR_OF_DAY, plan.startHour)
            calendar.set(Calendar.MINUTE, plan.startMinute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // 时间段长度；跨午夜的时间段（如 22:00-06:00）在凌晨仍属于前一天开始的那一段
            val windowMs = Math.floorMod(plan.endHour * 60 + plan.endMinute - plan.startHour * 60 - plan.startMinute, 1440)
                .let { if (it == 0) 1440 else it } * 60_000L
            // If today's start is still ahead but yesterday's window has not ended, the trigger
            // belongs to yesterday's window. Example: 22:00–06:00 at 02:00, yesterday's window
            // ends 06:00 today, so the start moves back to yesterday 22:00.
            if (calendar.timeInMillis > now && calendar.timeInMillis - 86_400_000L + windowMs >= now) {
                calendar.add(Calendar.DAY_OF_YEAR, -1)
            }
            val windowStart = calendar.timeInMillis
            if (calendar.timeInMillis <= now) {
                val elapsed = now - calendar.timeInMillis
                // The +1 makes the result strictly after now. Example: start 08:00, interval 90
                // min, now 09:10: elapsed 70, skipped 1, trigger 09:30. Elapsed exactly 180 gives
                // skipped 3, i.e. 12:30.
                val skipped = elapsed / intervalMs + 1
                calendar.timeInMillis = calendar.timeInMillis + skipped * intervalMs
            }
            // 已超出时间段：改到下一次时间段的开始
            if (calendar.timeInMillis > windowStart + windowMs) {
                calendar.timeInMillis = windowStart
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
        }

        // 统一从首次触发时间开始查找下一个允许的日期；移到之后某天时，从那天的第一个时间点开始
        val picked = calendar.timeInMillis
        calendar.timeInMillis = findNextAllowedDate(calendar, plan)
        // Only a date change resets the time. Seconds and milliseconds are already zero from the
        // steps above.
        if (calendar.timeInMillis != picked) {
            calendar.set(Calendar.HOUR_OF_DAY, firstSlot / 60)
            calendar.set(Calendar.MINUTE, firstSlot % 60)
        }

        // ONCE 模式下，如果首次触发时间已过今天的最后一个时间点，自动关闭并不调度
        if (plan.repeatMode == RepeatMode.ONCE) {
            // The cut-off is the end of the current day, so a ONCE plan fires only if a slot
            // remains today after the date rules.
            val endOfDay = AppClock.calendar().apply {
                set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999)
            }
            if (calendar.timeInMillis > endOfDay.timeInMillis) {
                Log.d("SmsSender", "周期任务 ${plan.name} ONCE模式：当天已无可用时间，关闭闹钟")
                prefs.updateAlarmPlan(plan.copy(enabled = false))
                return
            }
        }

        Log.d("SmsSender", "周期闹钟首次触发: ${calendar.time}")
        setExactAlarm(alarmManager, calendar.timeInMillis, pendingIntent)
        schedulePreloadAlarm(alarmManager, plan.id, calendar.timeInMillis)
    }

    fun cancelAlarm(planId: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        // PendingIntent matching ignores extras, so this intent without extras still finds the
        // alarm set with plan_id under the same request code.
        val pendingIntent = PendingIntent.getBroadcast(
            context, planId.alarmRequestCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)

        // 同时取消预加载闹钟
        val preloadIntent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("plan_id", planId)
            putExtra("preload", true)
        }
        // The preload alarm has its own request code, so it must be cancelled separately or it
        // would still fire.
        val preloadPendingIntent = PendingIntent.getBroadcast(
            context, planId.alarmPreloadRequestCode(), preloadIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(preloadPendingIntent)
    }
}
