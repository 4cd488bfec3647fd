package com.elralio.alarm.ad

/** 自己广告的解析数据 */
data class SelfAdData(
    val image: String = "",
    val link: String = "",
    val duration: Int = 4,
)
