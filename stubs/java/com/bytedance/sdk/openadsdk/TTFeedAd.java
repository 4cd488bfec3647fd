// Stand-in for the Pangle ad SDK (an ad service, not rebuilt here): a feed ad. The placeholder is a
// grey box with the word 广告, self-rendered (its mediation manager is not express).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import java.util.List;

public interface TTFeedAd extends TTNativeAd {
    View getAdView();

    MediationNativeManager getMediationManager();

    void setExpressRenderListener(TTNativeAd.ExpressRenderListener listener);

    void render();

    final class Placeholder implements TTFeedAd {
        private final TextView view;
        private TTNativeAd.ExpressRenderListener renderListener;

        Placeholder(Context context) {
            view = new TextView(context);
            view.setText("广告");
            view.setTextColor(Color.WHITE);
            view.setTextSize(20f);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.GRAY);
            view.setMinHeight((int) (96 * context.getResources().getDisplayMetrics().density));
        }

        @Override public View getAdView() { return view; }

        @Override public MediationNativeManager getMediationManager() { return () -> false; }

        @Override public void setExpressRenderListener(TTNativeAd.ExpressRenderListener listener) {
            renderListener = listener;
        }

        @Override public void render() {
            if (renderListener != null) {
                // Reports success at once with the view's current size, which is 0 by 0 until it
                // has been laid out, and never reports a failure.
                renderListener.onRenderSuccess(view, view.getWidth(), view.getHeight(), false);
            }
        }

        @Override public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                List<View> creativeViews, AdInteractionListener listener) {
            if (clickViews != null) {
                for (View v : clickViews) v.setOnClickListener(c -> listener.onAdClicked(c, this));
            }
            if (creativeViews != null) {
                for (View v : creativeViews) v.setOnClickListener(c -> listener.onAdCreativeClick(c, this));
            }
            // onAdShow fires during registration, not when the view is actually seen.
            listener.onAdShow(this);
        }
    }
}
