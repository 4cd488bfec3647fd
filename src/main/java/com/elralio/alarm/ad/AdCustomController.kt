/*
 * Tells the ad SDK whether to limit personalized ads by reading the user's stored toggle through a
 * new PreferenceManager on every call.
 */
package com.elralio.alarm.ad

import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
import com.elralio.alarm.data.PreferenceManager

/**
 * SDK 隐私合规控制器
 *
 * 根据用户的个性化广告开关限制个性化广告
 */
class AdCustomController : TTCustomController() {

    override fun getMediationPrivacyConfig(): IMediationPrivacyConfig {
        return object : MediationPrivacyConfig() {
            override fun isLimitPersonalAds(): Boolean {
                // 根据用户个性化广告开关决定，未初始化时视为已开启
                val prefManager = AdManager.appContext?.let { PreferenceManager(it) }
                // Limits ads only when the toggle is explicitly false; a null context makes this
                // null == false, which is false.
                return prefManager?.isPersonalizedAdEnabled() == false
            }
        }
    }
}
