/*
 * Holds whether the account the server checked is registered.
 */
package com.elralio.alarm.data

data class CheckUserResponse(
    val registered: Boolean = false  // 默认 false
)
