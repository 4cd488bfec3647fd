/*
 * Holds a login result: a token string and the user's data, which may be null.
 */
package com.elralio.alarm.data

data class LoginResponse(
    val token: String = "",
    val user: UserData? = null
)
