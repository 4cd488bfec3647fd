// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): the privacy answers an app gives
// the SDK.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

public abstract class TTCustomController {
    public boolean isCanUseLocation() { return true; }

    public boolean isCanUsePhoneState() { return true; }

    public String getDevImei() { return null; }

    public String getDevOaid() { return null; }

    public IMediationPrivacyConfig getMediationPrivacyConfig() { return null; }
}
