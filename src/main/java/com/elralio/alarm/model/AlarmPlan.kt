/*
 * Describes one alarm plan, either a fixed clock time or a repeating interval window, with its
 * SMS, ringing and date settings, and derives two integer request codes from its Long id.
 */
package com.elralio.alarm.model

/**
 * The id defaults to the creation time in milliseconds, so plans built in the same millisecond
 * share an id.
 */
data class AlarmPlan(
    val id: Long = System.currentTimeMillis(),
    val name: String = "闹钟",
    val type: AlarmType = AlarmType.PERIODIC,
    // 时钟定点时间
    val alarmHour: Int = 8,
    val alarmMinute: Int = 0,
    val is24Hour: Boolean = true,
    val repeatMode: RepeatMode = RepeatMode.DAILY,
    // 周期闹钟
    val startHour: Int = 8,
    val startMinute: Int = 0,
    val endHour: Int = 18,
    val endMinute: Int = 0,
    val intervalHours: Int = 1,
    val intervalMinutes: Int = 0,
    // 周期模式
    val periodicMode: String = "fixed",
    // 固定时间列表
    val fixedTimes: List<String> = emptyList(),
    // 状态
    val enabled: Boolean = true,
    // 周几
    val daysOfWeek: Set<Int> = setOf(1,2,3,4,5,6,7),
    // 短信设置
    val phone1: String = "",
    val phone2: String = "",
    val smsContent: String = "我在提醒你，请及时查看！",
    val smsEnabled: Boolean = true,
    val autoSendDelaySeconds: Int = 60,
    // 响铃设置
    val vibrateEnabled: Boolean = true,
    val ringtoneUri: String = "",
    val volumeLevel: Int = 7,
    val snoozeMinutes: Int = 5,
    // 广告 / 定位
    val adEnabled: Boolean = true,
    val locationEnabled: Boolean = true,
    // 年度/特定日期/农历
    val yearlyMonth: Int = 0,
    // 年度月份选择
    val yearlyMonths: Set<Int> = emptySet(),
    val specificDate: String = "",
    val isLunar: Boolean = false,
    // 闰月
    val lunarLeapMonth: Boolean = false,
    val isSnoozed: Boolean = false
)

/**
 * Long.hashCode XORs the high and low 32 bits, so small ids map to themselves.
 */
fun Long.alarmRequestCode(): Int {
    return this.hashCode()
}

/**
 * Flipping bit 16 keeps this distinct from alarmRequestCode for the same id, e.g. id 5 gives
 * 65541.
 */
fun Long.alarmPreloadRequestCode(): Int {
    return this.hashCode() xor 0x10000
}
