// Stand-in for Google Mobile Ads' InitializationStatus: the stand-in SDK has no mediation adapters.
package com.google.android.gms.ads.initialization;

/**
 * No adapter status map here.
 */
public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{adapters: none}";
    }
}
