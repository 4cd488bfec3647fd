// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): ad requests. A feed request
// answers one placeholder ad; splash and full-screen requests answer "no fill". Answers come on
// the main thread, after the call returns.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public interface TTAdNative {
    int NO_FILL = 20001;

    void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout);

    void loadFeedAd(AdSlot slot, FeedAdListener listener);

    void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener);

    interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    final class PlaceholderLoader implements TTAdNative {
        private final Context context;
        private final Handler main = new Handler(Looper.getMainLooper());

        PlaceholderLoader(Context context) { this.context = context; }

        @Override public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
            // The slot and the timeout are ignored: the real SDK uses the timeout to bound the
            // splash load, while here the failure is posted at once and onSplashRenderSuccess is
            // never called.
            main.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_FILL)));
        }

        @Override public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            main.post(() -> {
                List<TTFeedAd> ads = new ArrayList<>();
                ads.add(new TTFeedAd.Placeholder(context));
                listener.onFeedAdLoad(ads);
            });
        }

        @Override public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            main.post(() -> listener.onError(NO_FILL, "no fill"));
        }
    }
}
