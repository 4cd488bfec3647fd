/*
 * Holds one user's account and message quota figures, mapping the snake_case JSON keys to
 * camelCase properties.
 */
package com.elralio.alarm.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a key missing from the JSON stays zero or empty.
 */
data class UserData(
    val id: Int = 0,
    val phone: String = "",
    val nickname: String = "",
    @SerializedName("sms_remaining") val smsRemaining: Int = 0,
    @SerializedName("gift_remaining") val giftRemaining: Int = 0,
    @SerializedName("bonus_remaining") val bonusRemaining: Int = 0,
    @SerializedName("effective_days") val effectiveDays: Int = 0,
    @SerializedName("last_month_bonus") val lastMonthBonus: Int = 0,
)
