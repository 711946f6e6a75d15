/*
 * Stand-in for the Mobile Ads SDK's reward listener
 * (com.google.android.gms.ads.OnUserEarnedRewardListener): hears the reward a shown ad grants.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
