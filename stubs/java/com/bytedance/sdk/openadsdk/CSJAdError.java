// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): a failed request's reason.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;

    public CSJAdError(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
