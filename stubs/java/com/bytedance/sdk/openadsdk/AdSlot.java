// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): an ad request's settings, which
// the placeholder answers do not need to keep.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public Builder setAdCount(int count) { return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }

        public AdSlot build() { return new AdSlot(); }
    }
}
