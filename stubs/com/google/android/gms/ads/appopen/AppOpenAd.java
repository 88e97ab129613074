// Stand-in for Google Mobile Ads' AppOpenAd: every load gets no fill (unless
// MobileAds.fillNextLoad() was called); a loaded ad shows a blank full-screen dialog.
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankFullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd extends BlankFullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // The context, ad unit id, request and orientation are ignored here.
        answerLoad(() -> loadCallback.onAdLoaded(new AppOpenAd()),
                error -> loadCallback.onAdFailedToLoad(error));
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
