// Stand-in for Google Mobile Ads' LoadAdError; c() (the name the caller uses) gives the message.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public String c() {
        return getMessage();
    }
}
