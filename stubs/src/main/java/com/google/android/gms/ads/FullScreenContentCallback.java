/*
 * Stand-in for the Mobile Ads SDK's full-screen callback
 * (com.google.android.gms.ads.FullScreenContentCallback): what a shown ad tells its app. Every
 * event does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
