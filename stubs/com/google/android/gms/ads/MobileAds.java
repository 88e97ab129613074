// Stand-in for Google Mobile Ads' MobileAds: initialization completes at once, and every ad load
// is answered with no fill, as on a device without network, unless a test asked for one fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    private static boolean fillNext = false;
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes at once on the main thread here, starting no adapters.
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        // Only stored; no load in this stub reads it.
        requestConfiguration = configuration;
    }

    /** For tests only: the next load of any format succeeds with a blank ad. */
    public static synchronized void fillNextLoad() {
        fillNext = true;
    }

    private static synchronized boolean takeFill() {
        boolean fill = fillNext;
        fillNext = false;
        return fill;
    }

    /** Answers one load on the main thread: onFill if a fill was asked for, else onNoFill. */
    static void answerLoad(Runnable onFill, Consumer<LoadAdError> onNoFill) {
        if (takeFill()) {
            post(onFill);
        } else {
            post(() -> onNoFill.accept(new LoadAdError(3, "No fill.")));
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
