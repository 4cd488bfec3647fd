/*
 * Hides the invite-code input when the server reports the phone as registered; a failed check
 * leaves visibility unchanged.
 */
package com.elralio.alarm.ui

import android.view.View
import android.widget.EditText

internal suspend fun ProfileActivity.runCheckUser(phone: String, inviteInput: EditText) {
    val result = api.checkUser(phone)
    if (result.ok) {
        inviteInput.visibility = if (result.data?.registered == true) View.GONE else View.VISIBLE
    }
}
