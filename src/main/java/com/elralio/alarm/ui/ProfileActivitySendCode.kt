/*
 * Requests an SMS verification code and, on success, moves focus to the code field; failures show
 * the server message or a fallback.
 */
package com.elralio.alarm.ui

import android.widget.EditText
import android.widget.Toast

internal suspend fun ProfileActivity.runSendCode(phone: String, codeInput: EditText) {
    val result = api.sendCode(phone)
    if (result.ok) {
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show()
        codeInput.requestFocus()
    } else {
        Toast.makeText(this, result.msg.ifBlank { "发送失败" }, Toast.LENGTH_SHORT).show()
    }
}
