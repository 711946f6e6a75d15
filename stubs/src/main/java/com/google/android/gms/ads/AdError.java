/*
 * Stand-in for the Mobile Ads SDK's error (com.google.android.gms.ads.AdError): why an ad failed.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
