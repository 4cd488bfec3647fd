/*
 * Gson-mapped recharge reply holding a total and the remaining SMS count, read from the
 * "sms_remaining" key.
 */
package com.elralio.alarm.data

import com.google.gson.annotations.SerializedName

data class RechargeResponse(
    val total: Double = 0.0,
    @SerializedName("sms_remaining")
    val smsRemaining: Int = 0
)
