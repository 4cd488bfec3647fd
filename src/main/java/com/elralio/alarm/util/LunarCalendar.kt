package com.elralio.alarm.util

import com.nlf.calendar.Solar

/**
 * 公历转农历，换算交给 cn.6tail:lunar。
 */
object LunarCalendar {
    /**
     * Returns the lunar year in gan-zhi, the month name (正..腊, with 闰 before a leap month) and the
     * day name (初一..三十); month is 1-based.
     */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        val lunar = Solar.fromYmd(year, month, day).lunar
        return arrayOf(lunar.yearInGanZhi, lunar.monthInChinese, lunar.dayInChinese)
    }
}
