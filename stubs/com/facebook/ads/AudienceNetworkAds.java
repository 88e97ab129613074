// Stand-in for Facebook Audience Network's AudienceNetworkAds: there is nothing to start.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        // Starts nothing here; only logs.
        Log.d("AudienceNetworkAds", "initialized (stand-in: every load gets no fill)");
    }
}
