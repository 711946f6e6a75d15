/*
 * Stand-in for the Mobile Ads SDK's rewarded-ad load callback
 * (com.google.android.gms.ads.rewarded.RewardedAdLoadCallback): hears whether an ad loaded.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
