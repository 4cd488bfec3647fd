// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): the settings given at init; the
// custom controller is kept, as it is what the SDK asks about privacy.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTCustomController customController;

    public TTCustomController getCustomController() { return customController; }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { return this; }

        public Builder debug(boolean debug) { return this; }

        public Builder appName(String name) { return this; }

        public Builder useMediation(boolean use) { return this; }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() { return config; }
    }
}
