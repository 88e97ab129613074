// Stand-in for Facebook Audience Network's InterstitialAd: every load is answered with the
// no-fill error on the main thread, so an ad is never loaded; nothing is delivered after destroy().
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean destroyed = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        // Always false here, since no load ever succeeds.
        return false;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        InterstitialAdListener listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Always answers no fill here; the real SDK can deliver an ad to onAdLoaded.
            if (!destroyed && listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public void show() {
        Log.w("InterstitialAd", "show() without a loaded ad for placement " + placementId);
    }

    public void destroy() {
        destroyed = true;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
