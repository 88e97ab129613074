// Stand-in for what Google Mobile Ads' full-screen formats share: a loaded ad shows a blank
// full-screen dialog and reports it shown, then dismissed when the dialog goes (back or dismiss()).
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import java.util.function.Consumer;

public abstract class BlankFullScreenAd {
    private FullScreenContentCallback callback;

    protected static void answerLoad(Runnable onFill, Consumer<LoadAdError> onNoFill) {
        MobileAds.answerLoad(onFill, onNoFill);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows a blank dialog; onAdImpression and onAdClicked are never called here, unlike the SDK.
     */
    public void show(Activity activity) {
        FullScreenContentCallback shownCallback = callback;
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(text);
        // The dismiss listener runs from the main looper, after the posted "showed" below.
        dialog.setOnDismissListener(d -> {
            if (shownCallback != null) shownCallback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        MobileAds.post(() -> {
            if (shownCallback != null) shownCallback.onAdShowedFullScreenContent();
        });
    }
}
