package com.dortalin.admob;

import com.dortalin.HandonLog;

/**
 * Interstitial ad holder. HandonAdMob creates a new one on each initInterstitialAd; it loads and
 * shows nothing yet.
 */
public class HandonAdMobInterstitialAd
{
	private static final String LOG_TAG = "HandonSDK AdMob Interstitial Ad";

	public HandonAdMobInterstitialAd()
	{
		HandonLog.d(LOG_TAG, "HandonAdMob HandonAdMobInterstitialAd() Initializing AdMob Interstitial Ad");
	}
}
