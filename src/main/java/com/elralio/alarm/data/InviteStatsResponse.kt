/*
 * Holds invite statistics parsed by Gson, mapping the snake_case JSON keys to camelCase properties
 * through SerializedName.
 */
package com.elralio.alarm.data

import com.google.gson.annotations.SerializedName

data class InviteStatsResponse(
    @SerializedName("invite_code") val inviteCode: String = "",
    @SerializedName("invited_count") val invitedCount: Int = 0,
    @SerializedName("total_bonus") val totalBonus: Int = 0
)
