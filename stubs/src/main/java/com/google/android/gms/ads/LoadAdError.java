/*
 * Stand-in for the Mobile Ads SDK's load error (com.google.android.gms.ads.LoadAdError): why an ad
 * failed to load.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
