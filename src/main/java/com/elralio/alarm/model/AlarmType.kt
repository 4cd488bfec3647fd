package com.elralio.alarm.model

/**
 * Reordering constants changes their ordinal values.
 */
enum class AlarmType {
    NORMAL,    // 普通闹钟
    PERIODIC   // 周期闹钟
}
