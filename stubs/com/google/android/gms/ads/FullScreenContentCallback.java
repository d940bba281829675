package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: the callbacks of a full-screen ad being shown.
 */
public abstract class FullScreenContentCallback {
    /**
     * The SDK's class also has onAdClicked and onAdImpression, which are missing here.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
