package com.elralio.alarm.util

import java.util.Calendar

/**
 * 闹钟调度读取的“现在”。Reads the system clock unless [fixedMillis] is set, so that schedules can
 * be checked against a known time.
 */
object AppClock {
    @Volatile
    var fixedMillis: Long? = null

    fun now(): Long = fixedMillis ?: System.currentTimeMillis()

    fun calendar(): Calendar = Calendar.getInstance().apply { timeInMillis = now() }
}
