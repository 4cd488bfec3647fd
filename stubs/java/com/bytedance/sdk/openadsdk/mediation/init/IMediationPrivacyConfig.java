// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): the personal-ads answer.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
    boolean isLimitPersonalAds();
}
