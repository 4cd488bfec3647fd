package com.elralio.alarm.model

/**
 * Reordering constants changes their ordinal values.
 */
enum class RepeatMode {
    ONCE,           // 仅一次
    DAILY,          // 每天
    WEEKLY,         // 每周
    MONTHLY,        // 每月某日
    YEARLY,         // 每年某日
    SPECIFIC_DATE   // 特定日期
}
