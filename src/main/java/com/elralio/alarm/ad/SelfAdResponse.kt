package com.elralio.alarm.ad

/** 自己广告的响应数据 */
data class SelfAdResponse(
    val ok: Boolean = false,
    val ad: SelfAdData? = null,
)
