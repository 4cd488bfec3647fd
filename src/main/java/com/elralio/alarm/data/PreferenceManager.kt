/*
 * Keeps the app's local state in one private SharedPreferences file: the user, alarm plans,
 * emergency contacts, guide and permission flags, the SMS quota and hourly count, the ring history
 * and recharge records. Objects and lists are stored as Gson JSON strings, and the pending alarm
 * queue is stored as a comma-separated string. Alarm plans and contacts are keyed by the current
 * user's phone, so they follow whichever User was last passed to setUser. Each change reads the
 * current value, changes it in memory and writes the whole value back with apply().
 */
package com.elralio.alarm.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elralio.alarm.model.AlarmPlan
import com.elralio.alarm.model.User
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PreferenceManager(context: Context) {
    /**
     * Every key lives in this one file, so the keys in the companion object must not collide; the
     * ring history relies on scanning this file's full key set.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("elralio_alarm_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    // ── User ──

    fun getUser(): User {
        // When nothing has been saved yet, a default User() is returned and nothing is written.
        val json = prefs.getString(KEY_USER, null) ?: return User()
        return gson.fromJson(json, User::class.java)
    }

    fun setUser(value: User) {
        // apply() writes to disk in the background, but later reads through the same prefs object
        // already see the new value.
        prefs.edit().putString(KEY_USER, gson.toJson(value)).apply()
    }

    fun getSavedNickname(): String = prefs.getString(KEY_NICKNAME, "") ?: ""

    fun saveNickname(nickname: String) {
        prefs.edit().putString(KEY_NICKNAME, nickname).apply()
    }

    // ── 隐私政策同意 ──

    fun isPrivacyAgreed(): Boolean = prefs.getBoolean(KEY_PRIVACY_AGREED, false)

    fun setPrivacyAgreed(agreed: Boolean) {
        prefs.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply()
    }

    // ── 更新提示日期 ──

    fun getLastUpdatePromptDate(): String = prefs.getString(KEY_LAST_UPDATE_PROMPT_DATE, "") ?: ""

    fun setLastUpdatePromptDate(date: String) {
        prefs.edit().putString(KEY_LAST_UPDATE_PROMPT_DATE, date).apply()
    }

    // ── 闹钟计划 ──

    private fun alarmKey(): String = "${KEY_ALARM_PLANS}_${getUser().phone}"

    fun getAlarmPlans(): List<AlarmPlan> {
        // alarmKey() reads getUser().phone on every call, so after setUser with a different phone
        // this returns that user's list, or empty if there is none.
        val json = prefs.getString(alarmKey(), null) ?: return emptyList()
        // The anonymous TypeToken subclass keeps the List<AlarmPlan> element type, which Gson
        // needs to build AlarmPlan objects for a generic list.
        val type = object : TypeToken<List<AlarmPlan>>() {}.type
        return gson.fromJson(json, type)
    }

    fun saveAlarmPlans(plans: List<AlarmPlan>) {
        prefs.edit().putString(alarmKey(), gson.toJson(plans)).apply()
    }

    /**
     * Loads the whole list, appends, and rewrites the full JSON; an existing plan with the same id
     * is not checked for, so duplicates are possible.
     */
    fun addAlarmPlan(plan: AlarmPlan) {
        val plans = getAlarmPlans().toMutableList()
        plans.add(plan)
        saveAlarmPlans(plans)
    }

    fun updateAlarmPlan(plan: AlarmPlan) {
        val plans = getAlarmPlans().toMutableList()
        // Only the first plan with a matching id is replaced; if no plan matches, nothing is
        // written.
        val index = plans.indexOfFirst { it.id == plan.id }
        if (index >= 0) {
            plans[index] = plan
            saveAlarmPlans(plans)
        }
    }

    fun deleteAlarmPlan(id: Long) {
        // Removes every plan with this id and always rewrites the list, even when none matched.
        val plans = getAlarmPlans().filter { it.id != id }
        saveAlarmPlans(plans)
    }

    // ── SMS 限流 ──

    fun getSmsCountThisHour(): Int {
        val now = System.currentTimeMillis()
        // Floors the epoch time to the start of its hour, e.g. now = 7_250_000 gives 7_250_000 %
        // 3_600_000 = 50_000, so hour = 7_200_000.
        val hour = now - (now % 3600000)
        val lastHour = prefs.getLong(KEY_LAST_SMS_HOUR, 0)
        // A count saved in an earlier hour reads as 0 here, but the stored value is only reset by
        // incrementSmsCount.
        if (lastHour != hour) return 0
        return prefs.getInt(KEY_SMS_COUNT_HOUR, 0)
    }

    fun incrementSmsCount() {
        val now = System.currentTimeMillis()
        val hour = now - (now % 3600000)
        val lastHour = prefs.getLong(KEY_LAST_SMS_HOUR, 0)
        // In the same hour the stored count plus one is used; in a new hour the count restarts at
        // 1. Both keys are written in one edit, so the hour and the count are saved together.
        val count = if (lastHour == hour) getSmsCountThisHour() + 1 else 1
        prefs.edit()
            .putLong(KEY_LAST_SMS_HOUR, hour)
            .putInt(KEY_SMS_COUNT_HOUR, count)
            .apply()
    }

    // ── 紧急联系人 ──

    fun saveEmergencyContacts(phone1: String, phone2: String, name1: String, name2: String) {
        // Keys get the current user's phone as a suffix, so setUser must run first or the contacts
        // land under the previous user's keys.
        val suffix = "_${getUser().phone}"
        prefs.edit()
            .putString(KEY_CONTACT_NAME1 + suffix, name1)
            .putString(KEY_CONTACT_PHONE1 + suffix, phone1)
            .putString(KEY_CONTACT_NAME2 + suffix, name2)
            .putString(KEY_CONTACT_PHONE2 + suffix, phone2)
            .apply()
    }

    fun isFirstLaunchDone(): Boolean = prefs.getBoolean(KEY_FIRST_LAUNCH_DONE, false)

    /**
     * Once set, this flag has no method here to clear it; the guide and permission flags below
     * work the same way.
     */
    fun setFirstLaunchDone() { prefs.edit().putBoolean(KEY_FIRST_LAUNCH_DONE, true).apply() }

    // ── 首次引导 ──

    fun isGuideShown(): Boolean =
        prefs.getBoolean(KEY_GUIDE_SHOWN, false)

    fun setGuideShown() {
        prefs.edit().putBoolean(KEY_GUIDE_SHOWN, true).apply()
    }

    fun getGuideShownTime(): Long = prefs.getLong(KEY_GUIDE_SHOWN_TIME, 0)

    /**
     * Stores whatever Long the caller passes, and getGuideShownTime returns 0 until then.
     */
    fun setGuideShownTime(lastUpdateTime: Long) {
        prefs.edit().putLong(KEY_GUIDE_SHOWN_TIME, lastUpdateTime).apply()
    }

    fun isGuideDisabled(): Boolean = prefs.getBoolean(KEY_GUIDE_DISABLED, false)

    fun setGuideDisabled() {
        prefs.edit().putBoolean(KEY_GUIDE_DISABLED, true).apply()
    }

    fun isPermissionRemindDisabled(): Boolean =
        prefs.getBoolean(KEY_PERMISSION_REMIND_DISABLED, false)

    fun setPermissionRemindDisabled() {
        prefs.edit().putBoolean(KEY_PERMISSION_REMIND_DISABLED, true).apply()
    }

    fun getOverlayGuideVersion(): Long = prefs.getLong(KEY_OVERLAY_GUIDE_TIME, 0)

    fun setOverlayGuideVersion(lastUpdateTime: Long) {
        prefs.edit().putLong(KEY_OVERLAY_GUIDE_TIME, lastUpdateTime).apply()
    }

    // ── 启动计数 ──

    fun getLaunchCount(): Int = prefs.getInt(KEY_LAUNCH_COUNT, 0)

    fun incrementLaunchCount(): Int {
        // Returns the new count, so the first launch returns 1.
        val count = getLaunchCount() + 1
        prefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply()
        return count
    }

    // ── 闹钟响铃状态 ──

    fun isAlarmRinging(): Boolean = prefs.getBoolean(KEY_ALARM_RINGING, false)
    fun getRingingPlanId(): Long = prefs.getLong(KEY_ALARM_RINGING_PLAN_ID, -1L)

    /**
     * The default -1 matches getRingingPlanId's default, so calling setAlarmRinging(false) also
     * clears the stored plan id.
     */
    fun setAlarmRinging(ringing: Boolean, planId: Long = -1L) {
        prefs.edit()
            .putBoolean(KEY_ALARM_RINGING, ringing)
            .putLong(KEY_ALARM_RINGING_PLAN_ID, planId)
            .apply()
    }

    // ── 闹钟待处理队列（以逗号分隔的闹钟 ID） ──

    fun getPendingAlarmQueue(): List<Long> {
        val str = prefs.getString(KEY_PENDING_ALARM_QUEUE, "") ?: ""
        // An empty string splits into one empty token, which toLongOrNull drops, so an empty queue
        // reads as an empty list; any token that is not a number is also dropped.
        return str.split(",").mapNotNull { it.trim().toLongOrNull() }
    }

    fun enqueuePendingAlarm(planId: Long) {
        val queue = getPendingAlarmQueue().toMutableList()
        // An id already in the queue is not added again, so each plan appears at most once, in
        // first-come order.
        if (!queue.contains(planId)) queue.add(planId)
        prefs.edit().putString(KEY_PENDING_ALARM_QUEUE, queue.joinToString(",")).apply()
    }

    fun dequeuePendingAlarm(): Long? {
        val queue = getPendingAlarmQueue().toMutableList()
        if (queue.isEmpty()) return null
        // Takes the oldest id and writes back the rest; an empty queue returns null and writes
        // nothing.
        val id = queue.removeAt(0)
        prefs.edit().putString(KEY_PENDING_ALARM_QUEUE, queue.joinToString(",")).apply()
        return id
    }

    fun clearPendingAlarmQueue() {
        prefs.edit().putString(KEY_PENDING_ALARM_QUEUE, "").apply()
    }

    // ── 开发模式 ──

    fun isDevMode(): Boolean = prefs.getBoolean(KEY_DEV_MODE, false)

    fun setDevMode(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DEV_MODE, enabled).apply()
    }

    // ── 个性化广告 ──

    fun isPersonalizedAdEnabled(): Boolean = prefs.getBoolean(KEY_PERSONALIZED_AD, true)

    fun setPersonalizedAdEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PERSONALIZED_AD, enabled).apply()
    }

    /**
     * Each getter builds the same phone suffix as saveEmergencyContacts, so it returns "" for a
     * user who has not saved contacts.
     */
    fun getEmergencyContact1Name(): String {
        val suffix = "_${getUser().phone}"
        return prefs.getString(KEY_CONTACT_NAME1 + suffix, "") ?: ""
    }

    fun getEmergencyContact1Phone(): String {
        val suffix = "_${getUser().phone}"
        return prefs.getString(KEY_CONTACT_PHONE1 + suffix, "") ?: ""
    }

    fun getEmergencyContact2Name(): String {
        val suffix = "_${getUser().phone}"
        return prefs.getString(KEY_CONTACT_NAME2 + suffix, "") ?: ""
    }

    fun getEmergencyContact2Phone(): String {
        val suffix = "_${getUser().phone}"
        return prefs.getString(KEY_CONTACT_PHONE2 + suffix, "") ?: ""
    }

    // ── SMS 扣费（依次扣 bonus、gift、free） ──

    fun getSmsRemaining(): Int {
        val u = getUser()
        // The total is the sum of the three pools that consumeSmsCount draws from.
        return u.bonusRemaining + u.giftRemaining + u.freeSmsRemaining
    }

    fun consumeSms(): Boolean {
        return consumeSmsCount(1)
    }

    /**
     * Example: bonus 1, gift 2, free 5, count 4 gives fromBonus 1, fromGift min(3, 2) = 2 and
     * fromFree 1, leaving bonus 0, gift 0 and free 4. If the total is below count, it returns
     * false and nothing changes.
     */
    fun consumeSmsCount(count: Int): Boolean {
        val u = getUser()
        val bonus = u.bonusRemaining
        val gift = u.giftRemaining
        val free = u.freeSmsRemaining
        if (bonus + gift + free < count) return false

        val fromBonus = minOf(count, bonus)
        val fromGift = minOf(count - fromBonus, gift)
        val fromFree = count - fromBonus - fromGift

        setUser(u.copy(
            freeSmsRemaining = free - fromFree,
            giftRemaining = gift - fromGift,
            bonusRemaining = bonus - fromBonus
        ))
        return true
    }

    fun addSmsQuota(count: Int) {
        val u = getUser()
        // Added quota only goes to the free pool.
        setUser(u.copy(freeSmsRemaining = u.freeSmsRemaining + count))
    }

    fun syncSmsQuota(sms: Int, gift: Int, bonus: Int) {
        val u = getUser()
        // Replaces all three pools with the given values instead of adding to them.
        setUser(u.copy(freeSmsRemaining = sms, giftRemaining = gift, bonusRemaining = bonus))
    }

    // ── 激活天数记录 ──

    /** 记录今日一轮闹铃已响 */
    fun recordAlarmRing() {
        // Locale.US keeps the date digits ASCII so the prefix-based scans below can compare them;
        // the day comes from the device's default time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Each day has its own ring_count_ key, and each call adds one to that day's count.
        val count = prefs.getInt(KEY_RING_COUNT_PREFIX + today, 0) + 1
        prefs.edit().putInt(KEY_RING_COUNT_PREFIX + today, count).apply()
    }

    /** 获取有记录的月份列表（yyyy-MM 格式，升序） */
    fun getRecordedMonths(): List<String> {
        val months = mutableSetOf<String>()
        for (key in prefs.all.keys) {
            if (key.startsWith(KEY_RING_COUNT_PREFIX)) {
                val date = key.substringAfter(KEY_RING_COUNT_PREFIX)
                // The first seven characters are the yyyy-MM part; the set removes duplicate days,
                // and because the parts are zero-padded a plain string sort puts them in calendar
                // order.
                if (date.length >= 7) months.add(date.substring(0, 7))
            }
        }
        return months.sorted()
    }

    /** 计算某月激活天数（≥3 轮） */
    fun calcActiveDays(month: String): Int {
        val all = prefs.all
        // Counts stored days in the month with at least 3 rings; a value that is not an Int counts
        // as 0. Matching is by prefix, so a shorter month string matches more days.
        return all.entries.count {
            val key = it.key
            key.startsWith(KEY_RING_COUNT_PREFIX) && key.substringAfter(KEY_RING_COUNT_PREFIX).startsWith(month)
                && (it.value as? Int ?: 0) >= 3
        }
    }

    /** 清理 2 个月前的响铃记录 */
    fun cleanupOldRingRecords() {
        val cutoff = Calendar.getInstance()
        cutoff.add(Calendar.MONTH, -2)
        // The cutoff is the month two months before now; a zero-padded yyyy-MM string compares
        // like a date, so records from the cutoff month itself are kept and earlier ones are
        // removed.
        val cutoffStr = SimpleDateFormat("yyyy-MM", Locale.US).format(cutoff.time)
        // All removals go into one editor and are saved by a single apply().
        val edit = prefs.edit()
        for (key in prefs.all.keys) {
            if (key.startsWith(KEY_RING_COUNT_PREFIX)) {
                val date = key.substringAfter(KEY_RING_COUNT_PREFIX)
                if (date.take(7) < cutoffStr) edit.remove(key)
            }
        }
        edit.apply()
    }

    fun getLastReportedMonth(): String = prefs.getString(KEY_LAST_REPORTED_MONTH, "") ?: ""

    fun setLastReportedMonth(month: String) {
        prefs.edit().putString(KEY_LAST_REPORTED_MONTH, month).apply()
    }

    // ── 充值记录 ──

    data class RechargeRecord(
        val amount: Int,
        val price: Double,
        val total: Double,
        val timestamp: Long = System.currentTimeMillis()
    )

    fun saveRechargeRecord(record: RechargeRecord) {
        val records = getRechargeRecords().toMutableList()
        /**
         * New records go to index 0, so the list is kept newest first.
         */
        records.add(0, record)
        val json = gson.toJson(records)
        prefs.edit().putString(KEY_RECHARGE_RECORDS, json).apply()
    }

    fun getRechargeRecords(): List<RechargeRecord> {
        // Returns an empty list if nothing has been saved; timestamp defaults to the creation time
        // in milliseconds.
        val json = prefs.getString(KEY_RECHARGE_RECORDS, null) ?: return emptyList()
        val type = object : TypeToken<List<RechargeRecord>>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * These strings are the stored key names, so renaming one leaves data under the old key
     * unread.
     */
    companion object {
        private const val KEY_ALARM_RINGING = "alarm_ringing"
        private const val KEY_ALARM_RINGING_PLAN_ID = "alarm_ringing_plan_id"
        private const val KEY_PENDING_ALARM_QUEUE = "pending_alarm_queue"
        private const val KEY_ALARM_PLANS = "alarm_plans"
        private const val KEY_CONTACT_NAME1 = "contact_name1"
        private const val KEY_CONTACT_PHONE1 = "contact_phone1"
        private const val KEY_CONTACT_NAME2 = "contact_name2"
        private const val KEY_CONTACT_PHONE2 = "contact_phone2"
        private const val KEY_FIRST_LAUNCH_DONE = "first_launch_done"
        private const val KEY_GUIDE_SHOWN = "guide_shown"
        private const val KEY_GUIDE_SHOWN_TIME = "guide_shown_time"
        private const val KEY_GUIDE_DISABLED = "guide_disabled"
        private const val KEY_PERMISSION_REMIND_DISABLED = "permission_remind_disabled"
        private const val KEY_OVERLAY_GUIDE_TIME = "overlay_guide_time"
        private const val KEY_LAUNCH_COUNT = "launch_count"
        private const val KEY_DEV_MODE = "dev_mode"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_LAST_SMS_HOUR = "last_sms_hour"
        private const val KEY_SMS_COUNT_HOUR = "sms_count_hour"
        private const val KEY_PERSONALIZED_AD = "personalized_ad"
        private const val KEY_USER = "user"
        private const val KEY_RING_COUNT_PREFIX = "ring_count_"
        private const val KEY_RECHARGE_RECORDS = "recharge_records"
        private const val KEY_LAST_REPORTED_MONTH = "last_reported_month"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"
        private const val KEY_LAST_UPDATE_PROMPT_DATE = "last_update_prompt_date"
    }
}
