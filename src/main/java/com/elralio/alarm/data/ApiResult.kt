/*
 * Holds one server reply in a single generic shape: a success flag, a message, an optional typed
 * payload, and account and invitation counts that Gson maps from snake_case keys.
 */
package com.elralio.alarm.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a reply missing a key keeps that default; cost defaults to 1
 * rather than 0.
 */
data class ApiResult<T>(
    val ok: Boolean = false,
    val msg: String = "",
    val data: T? = null,
    val token: String = "",
    val user: UserData? = null,
    val total: Double = 0.0,
    @SerializedName("sms_remaining") val smsRemaining: Int = 0,
    @SerializedName("gift_remaining") val giftRemaining: Int = 0,
    @SerializedName("bonus_remaining") val bonusRemaining: Int = 0,
    val cost: Int = 1,
    @SerializedName("invite_code") val inviteCode: String = "",
    @SerializedName("invited_count") val invitedCount: Int = 0,
    @SerializedName("total_bonus") val totalBonus: Int = 0
)
