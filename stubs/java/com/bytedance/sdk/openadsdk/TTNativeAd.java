// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): an ad the app shows in its own
// views.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import java.util.List;

public interface TTNativeAd {
    void registerViewForInteraction(ViewGroup container, List<View> clickViews,
            List<View> creativeViews, AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    interface ExpressRenderListener {
        void onRenderSuccess(View view, float width, float height, boolean isExpress);
    }
}
