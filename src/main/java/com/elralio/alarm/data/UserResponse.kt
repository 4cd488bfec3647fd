/*
 * Wraps an optional user, which stays null when absent.
 */
package com.elralio.alarm.data

data class UserResponse(
    val user: UserData? = null
)
