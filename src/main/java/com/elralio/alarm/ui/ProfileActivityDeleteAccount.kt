/*
 * Requests account deletion with the user's token and, on success, clears the stored user and
 * nickname before refreshing the login UI.
 */
package com.elralio.alarm.ui

import android.widget.Toast
import com.elralio.alarm.model.User

internal suspend fun ProfileActivity.runDeleteAccount(user: User) {
    val result = api.deleteAccount(user.token)
    if (result.ok) {
        prefs.setUser(User())
        prefs.saveNickname("")
        updateLoginUI()
        Toast.makeText(this, result.msg.ifBlank { "注销申请已提交" }, Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(this, result.msg.ifBlank { "注销失败" }, Toast.LENGTH_SHORT).show()
    }
}
