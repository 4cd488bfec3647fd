/*
 * Carries the text of a send-code reply, which Gson reads from the JSON "msg" field.
 */
package com.elralio.alarm.data

import com.google.gson.annotations.SerializedName

data class SendCodeResponse(@SerializedName("msg") val message: String = "")
