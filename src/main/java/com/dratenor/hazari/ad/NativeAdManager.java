/*
 * Loads one native ad through AdLoader, inflates it into a NativeAdView sized for the screen, and
 * makes it the only child of adContainer. Callers pair show and hide: show counts a view and marks
 * the time, hide adds the time on screen and, once the chosen threshold is met, drops the ad and
 * loads a new one. setup must run before an ad arrives, since onAdLoaded reads maxHeight and
 * screenHeight. isLoading keeps loads to one at a time, and destroyed stops later loads and
 * discards ads that arrive afterwards.
 */
package com.dratenor.hazari.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dratenor.hazarioffline.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Keeps one native ad in the activity's adContainer and replaces it once it has been seen
 * enough, counted in views (refreshMethod 0) or in time on screen (any other refreshMethod).
 */
public class NativeAdManager {
    private static final String LOG_TAG = "NativeAdManager";
    /**
     * 0 compares viewCount with minViewCount. Any other value compares the accumulated
     * shownDuration with minViewDuration, in milliseconds of elapsedRealtime.
     */
    public int refreshMethod = 0;
    public int minViewCount = 2;
    public long minViewDuration = 60000L;
    /**
     * Compared with screenHeight in onAdLoaded. Below this, the media view is hidden instead of
     * bound.
     */
    public int minHeight = 720;

    private final Activity activity;
    /**
     * Upper bound in pixels for the container's height, applied only when the measured ad is
     * taller.
     */
    private int maxHeight;
    private int screenHeight;
    private NativeAd nativeAd = null;
    private boolean isLoading = false;
    private boolean isShowing = false;
    private boolean destroyed = false;
    /**
     * viewCount and shownDuration build up over every show/hide pair of the current ad and are
     * reset only when the ad is refreshed. shownSince is the elapsedRealtime of the latest show.
     */
    private int viewCount = 0;
    private long shownDuration = 0;
    private long shownSince = 0;

    public NativeAdManager(Activity activity) {
        this.activity = activity;
    }

    public void setup(int maxHeight, int screenHeight) {
        this.maxHeight = maxHeight;
        this.screenHeight = screenHeight;
    }

    public void load() {
        // A second load while one is pending, or any load after destroy, is ignored.
        if (isLoading || destroyed) return;
        isLoading = true;
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.admob_native_ad_id))
                .forNativeAd(ad -> onAdLoaded(ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the flag lets the next show retry the load.
                        isLoading = false;
                        Log.d(LOG_TAG, "native ad failed to load: " + loadAdError.getMessage());
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void onAdLoaded(NativeAd ad) {
        isLoading = false;
        // An ad that arrives after destroy() is not kept.
        if (destroyed) {
            ad.destroy();
            return;
        }
        nativeAd = ad;
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad, null);
        adView.setHeadlineView(adView.findViewById(R.id.adHeadline));
        MediaView mediaView = adView.findViewById(R.id.adMedia);
        // The media view is only used on screens at least minHeight pixels high.
        if (screenHeight >= minHeight) {
            adView.setMediaView(mediaView);
        } else {
            mediaView.setVisibility(View.GONE);
        }
        adView.setNativeAd(ad);
        LinearLayout adContainer = activity.findViewById(R.id.adContainer);
        // Before layout the container's width is 0, so the display width is used instead.
        int width = adContainer.getWidth() > 0 ? adContainer.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        // The ad is measured at most as wide as the container and with unbounded height, so its
        // natural height can be read.
        adView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, with maxHeight 400, a measured height of 520 gives 400, while 300 gives
        // WRAP_CONTENT.
        int height = adView.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Clearing first keeps exactly one ad view in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Log.d(LOG_TAG, "native ad loaded");
    }

    /** Shows adContainer. Each show of a loaded ad counts as one view. */
    public void show() {
        activity.findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
        if (nativeAd == null) {
            // Nothing to show: try again, as an earlier load may have failed.
            load();
        } else if (!isShowing) {
            isShowing = true;
            viewCount++;
            shownSince = SystemClock.elapsedRealtime();
        }
    }

    /** Hides adContainer and replaces the ad if it has been seen enough. */
    public void hide() {
        activity.findViewById(R.id.adContainer).setVisibility(View.INVISIBLE);
        if (!isShowing) return;
        isShowing = false;
        // For example, shown at 10000 and hidden at 25000, this adds 15000 ms.
        shownDuration += SystemClock.elapsedRealtime() - shownSince;
        // With refreshMethod 0 and minViewCount 2, the first show/hide leaves viewCount at 1 and
        // nothing happens. The second reaches 2 and triggers the refresh.
        boolean due = refreshMethod == 0 ? viewCount >= minViewCount : shownDuration >= minViewDuration;
        if (due) {
            Log.d(LOG_TAG, "refreshing after " + viewCount + " views, " + shownDuration + " ms");
            dropAd();
            ((LinearLayout) activity.findViewById(R.id.adContainer)).removeAllViews();
            // Both counters start fresh for the next ad. isShowing is already false, so the next
            // show counts its first view.
            viewCount = 0;
            shownDuration = 0;
            load();
        }
    }

    public void destroy() {
        // Setting the flag first means an ad still loading is destroyed on arrival in onAdLoaded
        // instead of being shown.
        destroyed = true;
        dropAd();
    }

    private void dropAd() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
    }
}
