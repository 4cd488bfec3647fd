/*
 * Holds the session token, SMS quota counters and an hourly send count; the defaults describe a
 * logged-out user with giftRemaining 10.
 */
package com.elralio.alarm.model

data class User(
    val phone: String = "",
    val nickname: String = "",
    val token: String = "",
    val freeSmsRemaining: Int = 0,
    val giftRemaining: Int = 10,
    val bonusRemaining: Int = 0,
    val effectiveDays: Int = 0,
    val lastMonthBonus: Int = 0,
    val smsSentThisHour: Int = 0,
    val lastSmsHourTimestamp: Long = 0,
    val isLoggedIn: Boolean = false
)
