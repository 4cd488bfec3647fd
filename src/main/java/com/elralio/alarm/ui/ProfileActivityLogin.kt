/*
 * Verifies the phone, code and invite code with the server, stores a logged-in user built from the
 * response, and sends users with no saved nickname to nickname setup instead of the guide.
 */
package com.elralio.alarm.ui

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elralio.alarm.model.User

internal suspend fun ProfileActivity.runLogin(phone: String, code: String, inviteCode: String, dialog: AlertDialog) {
    val result = api.login(phone, code, inviteCode)
    if (result.ok) {
        val u = result.user
        val savedNickname = prefs.getSavedNickname()
        // A blank saved nickname falls back to the phone's last four digits, so 13800001234 gives
        // 1234.
        val nickname = savedNickname.ifBlank { phone.takeLast(4) }
        prefs.setUser(User(
            phone = phone,
            nickname = nickname,
            token = result.token,
            freeSmsRemaining = u?.smsRemaining ?: 0,
            giftRemaining = u?.giftRemaining ?: 10,
            bonusRemaining = u?.bonusRemaining ?: 0,
            effectiveDays = u?.effectiveDays ?: 0,
            lastMonthBonus = u?.lastMonthBonus ?: 0,
            isLoggedIn = true
        ))
        updateLoginUI()
        dialog.dismiss()
        if (savedNickname.isBlank()) {
            Toast.makeText(this, "欢迎！请设置您的昵称", Toast.LENGTH_SHORT).show()
            showEditNicknameDialog()
        } else {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            showGuideIfNeeded()
        }
    } else {
        Toast.makeText(this, result.msg.ifBlank { "验证失败，请重试" }, Toast.LENGTH_SHORT).show()
    }
}
