/*
 * Stand-in for the Mobile Ads SDK's reward (com.google.android.gms.ads.rewarded.RewardItem): how
 * much of what a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
