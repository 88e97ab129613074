/*
 * Runs once per process before any activity starts. It loads the native library behind
 * NativeCaller, starts Flurry analytics with logging off, creates the app-open ad manager, and
 * initialises the AdMob and Audience Network SDKs with test-device settings.
 */
package com.dratenor.hazari;

import android.app.Application;
import android.util.Log;

import com.dratenor.hazari.ad.AppOpenAdManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();


        // Must run before any NativeCaller method is called, or those calls throw
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");

        FlurryAgent.Builder agentBuilder = new FlurryAgent.Builder();
        agentBuilder.withLogEnabled(false);
        agentBuilder.build(this, "YOUR_ANALYTICS_API_KEY");

        // Built with the application context. The instance is not kept in a field here.
        new AppOpenAdManager(this);

        MobileAds.initialize(this,
                initializationStatus -> Log.d("GameDebug","Admob init "+String.valueOf(initializationStatus)));
        // Registers the listed ids as test devices, so those devices receive test ads.
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTestDeviceIds(Arrays.asList("YOUR_ADMOB_TEST_DEVICE_ID")) ;
        RequestConfiguration requestConfiguration = builder.build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        AudienceNetworkAds.initialize(this);
        // In this mode, the Audience Network SDK crashes debug builds on integration errors.
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        AdSettings.addTestDevice("YOUR_AUDIENCE_NETWORK_TEST_DEVICE_ID");
    }

}
