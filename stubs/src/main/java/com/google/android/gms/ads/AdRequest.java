/*
 * Stand-in for the Mobile Ads SDK's ad request (com.google.android.gms.ads.AdRequest): a request
 * with no targeting, as the only one this SDK builds.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
