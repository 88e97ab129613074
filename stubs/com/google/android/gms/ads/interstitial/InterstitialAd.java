// Stand-in for Google Mobile Ads' InterstitialAd: every load gets no fill (unless
// MobileAds.fillNextLoad() was called); a loaded ad shows a blank full-screen dialog.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankFullScreenAd;

public class InterstitialAd extends BlankFullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // The context, ad unit id and request are ignored here.
        answerLoad(() -> loadCallback.onAdLoaded(new InterstitialAd()),
                error -> loadCallback.onAdFailedToLoad(error));
    }
}
