/*
 * Activity base class that keeps an interstitial ad ready, from AdMob or else Audience Network,
 * and decides when to show it. Loading follows currentProvider: a failed load moves to the next
 * provider and retries until the list wraps, and a successful load or a reset returns to the first
 * provider. showInterstitialAd gates display through shouldShowAd and prefers a loaded AdMob ad.
 * After each dismissal the ad is cleared and a new one is loaded. Subclasses react through the
 * empty hook methods at the end.
 */
package com.dratenor.hazari.ad;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dratenor.hazari.NativeCaller;
import com.dratenor.hazarioffline.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.flurry.android.FlurryAgent;

public class AdController extends AppCompatActivity {
    protected int adCounter = 1;
    /**
     * Set by the first ad shown and never cleared; from then on shouldShowAd applies the
     * every-third-request rule.
     */
    protected boolean adShown = false;
    protected boolean useAdFallback = true;
    protected int adPlacement;
    protected boolean adRequested;

    // audience network stuff
    protected InterstitialAd audienceAd;

    //admob stuff
    protected com.google.android.gms.ads.interstitial.InterstitialAd admobAd;
    protected String currentProvider = "admob";
    /**
     * The array order is the fallback order; loadAd handles only the first two names.
     */
    final String[] providers={"admob", "audiencenetwork", "start.io"};
    /**
     * Index into providers, kept in step with currentProvider by advanceProvider and
     * resetProvider.
     */
    int providerIndex=0;


    /**************** FACEBOOK AUDIENCE NETWORK STUFF *********************/

    protected void initAudienceAd() {

        // Audience network ad
        String adnetwork_interstitial_ad_id = NativeCaller.abc(109);
        // Only creates the ad object. loadAd follows currentProvider, which starts as admob, so
        // the Audience Network load begins only after the provider advances.
        audienceAd = new InterstitialAd(this, adnetwork_interstitial_ad_id); //audience
        loadAd();
    }

    protected boolean isAudienceAdLoaded() {
        // An Audience Network ad counts as ready only when it is loaded and not yet invalidated.
        return(audienceAd != null && audienceAd.isAdLoaded() && !audienceAd.isAdInvalidated());
    }

    protected boolean isAdmobAdLoaded() {
        // Non-null is enough, because a dismissal or a failure to show sets admobAd back to null,
        // and a failed load never stores one.
        return(admobAd != null);
    }

    public boolean hasAdReady() {
        return(isAdmobAdLoaded() || isAudienceAdLoaded());
    }

    /**
     * Returns false when stepping past the last provider, after wrapping back to admob, which ends
     * the retry chain in the load callbacks. Example: index 2 becomes 3, resets to 0 and returns
     * false.
     */
    protected boolean advanceProvider() {
        providerIndex++;
        if (providerIndex >= providers.length) {
            providerIndex = 0;
            currentProvider = providers[providerIndex];
            return false;
        } else {
            currentProvider = providers[providerIndex];
            return true;
        }
    }

    protected void loadAudienceAd() {
        // The listener is attached to each request, so every load result reaches audienceListener.
        InterstitialAd.InterstitialLoadAdConfig config = audienceAd.buildLoadAdConfig().withAdListener(audienceListener).build();
        audienceAd.loadAd(config);
    }


    protected void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The result arrives later in admobLoadListener; no ad is available until its onAdLoaded
        // runs.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this,getString(R.string.admob_interstitial_ad_id), adRequest, admobLoadListener);

    }

    protected void loadAd() {
        if (currentProvider.equals("admob")) {
            loadAdmobAd();
        }
        else if (currentProvider.equals("audiencenetwork")) {
            loadAudienceAd();
        }
        else {
            // The third provider name reaches this branch, which only logs, so no load starts.
            Log.d("TAG:AdController", "no ad provider found");
        }
    }

    protected void resetProvider() {
        providerIndex = 0;
        currentProvider = providers[providerIndex];
    }

    // Will reset current provider if no ad is ready.
    protected boolean shouldShowAd() {
        // A load started here finishes later, so it cannot make an ad ready for this call; it only
        // prepares the next one.
        if (!hasAdReady()) {
            resetProvider();
            loadAd();
        }
        // The first request passes. After an ad has been shown, the counter rises on each request
        // and passes at multiples of 3: from 1, the next requests give 2 (no), 3 (yes), 4 and 5
        // (no), 6 (yes).
        if (!adShown) {
            return true;
        }
        else {
            adCounter++;
            return(adCounter %3==0);
        }
    }

    protected void showAudienceAd() {
        audienceAd.show();
    }


    protected void showAdmobAd() {

        admobAd.setFullScreenContentCallback(admobFullScreenCallback);
        admobAd.show(AdController.this);
    }

    public boolean showInterstitialAd() {

        boolean shouldShow = shouldShowAd();
        if (shouldShow) {
            if (!useAdFallback && useAdFallback) {
                return(false);
            }
            // AdMob is preferred when both ads are ready.
            if (isAdmobAdLoaded()) {
                if (!adShown) {
                    adShown = true;
                }
                FlurryAgent.logEvent("admob Ad Loaded");
                showAdmobAd();
            }
            else if (isAudienceAdLoaded()) {
                if (!adShown) {
                    adShown = true;
                }
                FlurryAgent.logEvent("facebook Ad Loaded");
                showAudienceAd();
            }
            else {
                // With nothing loaded, the request is reported as not shown and a new load starts
                // from the first provider.
                FlurryAgent.logEvent("Admob Ad not Loaded");
                resetProvider();
                loadAd();
                return(false);
            }
        }
        // A true result here means a show call was made.
        return(shouldShow);
    }


    private final InterstitialAdLoadCallback admobLoadListener = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
            Log.i("TAG:AdController", "admob onAdLoaded");
            admobAd = ad;
            // Success sends the next fallback chain back to start at admob.
            resetProvider();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d("TAG:AdController","admob "+loadAdError.toString());
            admobAd = null;
            // Moves to the next provider and loads from it; once the list wraps, no further load
            // starts until another request triggers one.
            boolean advanced = advanceProvider();
            if (advanced) loadAd();
        }
    };

    private final FullScreenContentCallback admobFullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                Log.e("TAG:AdController", "admob Ad failed to show fullscreen content.");
                // Clearing the reference makes isAdmobAdLoaded false, so the same ad is not shown
                // again; the reload follows currentProvider.
                admobAd = null;
                onAdClosed();
                loadAd();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d("TAG:AdController", "admob Ad showed fullscreen content.");
            // AdMob reports display through onAdDisplayedSuper and Audience Network through
            // onAdDisplayed, so subclasses can tell the sources apart.
            onAdDisplayedSuper();

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d("TAG:AdController", "admob Ad dismissed fullscreen content.");
            admobAd = null;
            onAdClosed();
            loadAd();
        }

        @Override
        public void onAdImpression() {
            Log.d("TAG:AdController", "admob Ad recorded an impression.");
        }

        @Override
        public void onAdClicked() {
            Log.d("TAG:AdController", "admob Ad was clicked.");
        }
    };


    private final InterstitialAdListener audienceListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.d("TAG:AdController", "AN ad displayed");
            onAdDisplayed();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.d("TAG:AdController", "AN ad dismissed");
            onAdClosed();
            loadAd();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e("TAG:AdController", "AN couldn't load ad. "+adError.getErrorMessage());
            // For this error code the close hook also runs; the provider advance below happens for
            // every error.
            if(adError.getErrorCode()==9001)
            {
                onAdClosed();
            }
            boolean advanced = advanceProvider();
            if (advanced) loadAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d("TAG:AdController", "AN successfully loaded ad");
            // Resets so the next chain starts at admob again; the loaded ad stays in audienceAd
            // for isAudienceAdLoaded.
            resetProvider();
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d("TAG:AdController", " AN ad clicked");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d("TAG:AdController", "AN ad logging impression");
        }
    };

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        // Starts the first load when the activity is created.
        initAudienceAd();
    }
    @Override
    protected void onDestroy() {
        // Releases the Audience Network ad before the activity is torn down.
        if (audienceAd != null) audienceAd.destroy();
        super.onDestroy();
    }
    /**
     * Empty hooks for subclasses, called from the ad callbacks above.
     */
    protected void onAdDisplayed() { }
    protected void onAdDisplayedSuper() { }
    protected void onAdClosed() { }

}
