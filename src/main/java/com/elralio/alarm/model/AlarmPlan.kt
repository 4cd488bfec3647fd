package com.elralio.alarm.model

fun Long.alarmRequestCode(): Int {
    return this.hashCode()
}

/**
 * Flipping bit 16 keeps this different from alarmRequestCode for the same value.
 */
fun Long.alarmPreloadRequestCode(): Int {
    return this.hashCode() xor 0x10000
}
