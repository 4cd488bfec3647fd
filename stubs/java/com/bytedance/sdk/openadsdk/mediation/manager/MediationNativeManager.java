// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): whether a feed ad is a
// template (express) ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager {
    boolean isExpress();
}
