// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): init keeps the config, start
// always reports success.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static TTAdManager manager;

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        manager = new TTAdManager();
        callback.success();
    }

    public static TTAdManager getAdManager() { return manager; }

    /** The config of the last init, as the app handed it in. */
    public static TTAdConfig getConfig() { return config; }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
