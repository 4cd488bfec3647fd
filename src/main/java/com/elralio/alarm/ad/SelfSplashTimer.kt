/*
 * Each run decrements remaining, then calls finish at zero or below, otherwise relabels skipBtn
 * and reposts itself after 1000 ms.
 */
package com.elralio.alarm.ad

import android.os.Handler
import android.widget.TextView

/** 自己广告: 倒计时 Runnable */
internal class SelfSplashTimer(
    private var remaining: Int,
    private val finish: () -> Unit,
    private val skipBtn: TextView,
    private val handler: Handler,
) : Runnable {
    override fun run() {
        // With remaining 4, it shows 3s, 2s, 1s, then finishes.
        remaining--
        if (remaining <= 0) {
            finish()
            return
        }
        skipBtn.text = "跳过 ${remaining}s"
        handler.postDelayed(this, 1000)
    }
}
