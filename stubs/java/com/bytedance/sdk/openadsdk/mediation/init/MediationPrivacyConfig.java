// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): personal ads allowed unless an
// app says otherwise.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override public boolean isLimitPersonalAds() { return false; }
}
