// Stand-in for Google Mobile Ads' NativeAd: a blank ad with only a headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        // Here destroy() only clears the headline.
        headline = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
