/*
 * Holds the update-check reply (version number and name, download location, change log), read from
 * snake_case JSON keys.
 */
package com.elralio.alarm.data

import com.google.gson.annotations.SerializedName

data class CheckUpdateResponse(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("download_url") val downloadUrl: String = "",
    @SerializedName("update_log") val updateLog: String = ""
)
