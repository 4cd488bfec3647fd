/*
 * Sends feedback prefixed with its bracketed type, with the stored phone or an anonymous label as
 * contact, then toasts the outcome.
 */
package com.elralio.alarm.ui

import android.widget.Toast

internal suspend fun ProfileActivity.runSendFeedback(selectedType: String, content: String) {
    val contact = prefs.getUser().phone.ifBlank { "匿名" }
    val feedbackContent = "[$selectedType] $content"
    val result = api.sendFeedback(contact, feedbackContent)
    Toast.makeText(this, result.msg.ifBlank { if (result.ok) "提交成功" else "提交失败，请稍后重试" }, Toast.LENGTH_SHORT).show()
}
