/*
 * Loads an AdMob app open ad in landscape, shows it only while the Splash activity is current, and
 * then moves on to MainActivity. It tracks the current activity through activity lifecycle
 * callbacks, and the process-wide ON_START event triggers a show attempt. A loaded ad is usable
 * for four hours; with no fresh ad, a show attempt starts a load instead, and a load that finishes
 * while Splash is current shows at once. After a dismissal, a failure to show, or a failed load
 * while on Splash, the Splash is finished and MainActivity is started.
 */
package com.dratenor.hazari.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dratenor.hazari.MainActivity;
import com.dratenor.hazari.MainApplication;
import com.dratenor.hazari.Splash;
import com.dratenor.hazarioffline.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads and shows app open ads.
 */
public  class AppOpenAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = "AppOpenAdManager";
    /**
     * Static switch checked only by loadAd; when false, no new ad loads, but an ad already loaded
     * can still be shown.
     */
    public static boolean isEnabled = true;
    private AppOpenAd appOpenAd = null;
    /**
     * Set before a request and cleared in both load callbacks, so requests never overlap.
     */
    private boolean isLoading = false;
    /**
     * Updated on every activity start and resume and set to null on any destroy, so it holds the
     * latest current activity or null.
     */
    public Activity currentActivity;
    MainApplication application;
    /**
     * Static; becomes true only once the ad is on screen and false when it closes or fails to
     * show.
     */
    public static boolean isShowingAd = false;

    /**
     * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
     */
    private long loadTime = 0;
    /**
     * Holds the Splash across the ad callbacks, because currentActivity changes with every
     * activity start or resume.
     */
    public Splash splashActivity;

    /**
     * Constructor.
     */
    public AppOpenAdManager(MainApplication app) {
        this.application=app;
        // Both registrations keep this manager reachable from the application and the process
        // lifecycle.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    /** Check if ad was loaded less than the given number of hours ago. */
    private boolean isAdFresh(long hours) {
        // Example: with hours=4 the limit is 4 × 3,600,000 = 14,400,000 ms. A loadTime of 0 makes
        // any ad stale, but it is set whenever an ad loads.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));

    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        return appOpenAd != null && isAdFresh(4);
    }

    public void loadAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if(!isEnabled){
            return;
        }
        // Skips when a request is in flight or a fresh ad is waiting, so at most one load runs at
        // a time.
        if (isLoading || isAdAvailable()) {
            return;
        }
        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application,  application.getResources().getString(R.string.admob_open_ad_unit_id) , request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE,
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        AppOpenAdManager.this.appOpenAd = ad;
                        AppOpenAdManager.this.isLoading = false;
                        AppOpenAdManager.this.loadTime = (new Date()).getTime();
                        Log.d(LOG_TAG, "onAdLoaded.");
                        // Shows at once only if Splash is still current; otherwise the ad waits
                        // for the next show attempt.
                        if(currentActivity!=null) {
                            if (currentActivity.getClass().getName().equals(Splash.class.getName())) {
                                showAd();
                            }
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        AppOpenAdManager.this.isLoading = false;
                        Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                        // On Splash, a failed load leads straight on to MainActivity, so the
                        // splash does not wait for an ad.
                        if(currentActivity!=null && currentActivity.getClass().getName().equals(Splash.class.getName()))
                        {
                            splashActivity = (Splash) currentActivity;
                            splashActivity.prepareToLeave();
                            Intent i = new Intent(splashActivity, MainActivity.class);
                            splashActivity.startActivity(i);
                            // close this activity
                            splashActivity.finish();
                            splashActivity = null;
                        }

                    }
                });
    }


    /** Shows the ad if one is found on Splash. */
    public void showAdIfOnSplash() {
        if(currentActivity!=null) {
            // Compares exact class names, so a subclass of Splash would not count as on Splash.
            if (currentActivity.getClass().getName().equals(Splash.class.getName())) {
                showAd();
            }
        }
    }

    /** Shows the ad if one is found. */
    public void showAd() {
        // Precondition: currentActivity must be a non-null Splash, because the cast runs before
        // any check; both callers test for Splash first.
        splashActivity = (Splash) currentActivity;

        if(isShowingAd || !isAdAvailable()){
            Log.d(LOG_TAG, "isShowingAd " + isShowingAd+" & isAdAvailable "+ isAdAvailable());
            Log.d(LOG_TAG, "Can not show ad " + currentActivity.getLocalClassName());
            // loadAd returns early on its own when a load is running or a fresh ad exists.
            loadAd();
            return;
        }
        Log.d(LOG_TAG, "Will show ad."+currentActivity.getLocalClassName());
        // prepareToLeave runs before show, on the same Splash that the callbacks later finish.
        splashActivity.prepareToLeave();

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        Log.d(LOG_TAG, "onAdDismissedFullScreenContent "+currentActivity.getLocalClassName());
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        //CLOSE Splash
                        Intent i = new Intent(application, MainActivity.class);
                        // Starts MainActivity from the saved Splash and then finishes that Splash,
                        // so the app continues once the ad closes.
                        splashActivity.startActivity(i);
                        // close this activity
                        splashActivity.finish();
                        splashActivity = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent "+currentActivity.getLocalClassName());
                        Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent "+adError.toString());

                        // A show failure takes the same exit as a dismissal: the ad is dropped and
                        // the app moves on to MainActivity.
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.isShowingAd = false;
                        //CLOSE Splash
                        Intent i = new Intent(application, MainActivity.class);
                        splashActivity.startActivity(i);
                        // close this activity
                        splashActivity.finish();
                        splashActivity = null;
                    }


                    @Override
                    public void onAdShowedFullScreenContent() {
                        AppOpenAdManager.this.isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // ProcessLifecycleOwner sends this when the app as a whole comes to the foreground; an ad
        // shows only if Splash is current.
        showAdIfOnSplash();
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        Log.d(LOG_TAG, "onActivityStarted " + currentActivity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        Log.d(LOG_TAG, "onActivityResumed" + currentActivity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Set to null whichever activity is destroyed, even if another is current; until the next
        // start or resume, showAdIfOnSplash does nothing.
        currentActivity = null;
        Log.d(LOG_TAG, "onActivityDestroyed" +activity.getLocalClassName());
    }


}
