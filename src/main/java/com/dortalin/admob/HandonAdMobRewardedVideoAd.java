/*
 * Wraps a single Google rewarded ad. A caller first sets a result callback, then calls
 * loadRewardedVideoAd with an ad unit id. The load result is reported through onReceive or
 * onError, and ShowRewardAds then plays the stored ad. Dismissing the ad, or failing to show it,
 * clears the stored ad so that the next load fetches a new one. The callback is invoked without a
 * null check on every result path, so it must be set before any load or show.
 */
package com.dortalin.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

public class HandonAdMobRewardedVideoAd
{
	private static final String LOG_TAG = "HandonSDK AdMob Rewarded Video Ad";

	// max try count.
	private static final Integer MAX_TRY_COUNT = 10;

	// Callback name and the function
	private String mObjectName;
	private String mObjectMethod;

	// False is default
	private boolean mHasReward;

	private Integer mTryLoadingCount;

	private String mCurrAdUnitId;
	/**
	 * Must be set through setResultCallBack before loading or showing, since each result path
	 * calls it directly.
	 */
	private HandonAdMobCallback mCallback;
	private RewardedAd mRewardedAd;


	boolean isLoading;

	public HandonAdMobRewardedVideoAd()
	{
		HandonLog.d(LOG_TAG, "HandonAdMob HandonAdMobRewardedVideoAd() Initializing AdMob Rewarded Video Ad");
		mHasReward = false;
		mTryLoadingCount = 0;
	}

	public void setResultCallBack(HandonAdMobCallback callback)
	{
		mCallback = callback;
	}

	// Loads a rewarded ad for the current ad unit id unless one is already loaded.
	private void loadRewardedAd()
	{
		// If an ad is already held, nothing is requested and no callback fires. A second call
		// while a request is still in flight finds null here and starts another request.
		if (mRewardedAd == null)
		{
			isLoading = true;
			AdRequest adRequest = new AdRequest.Builder().build();

			RewardedAd.load(HandonSDK.instance().getMainActivity(),
					mCurrAdUnitId,
					adRequest,
					new RewardedAdLoadCallback()
					{
						@Override
						public void onAdLoaded(RewardedAd rewardedAd)
						{
							super.onAdLoaded(rewardedAd);
							HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedVideoAd Load Success!!");
							HandonLog.w(LOG_TAG, "HandonAdMob \uad11\uace0ID = " + mCurrAdUnitId);
							// The full-screen callback is attached before the ad is stored or
							// reported, so events from any later show are handled.
							rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
							{
								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError)
								{
									super.onAdFailedToShowFullScreenContent(adError);
									// A shown or failed ad cannot be reused, so clearing it lets
									// the next load request a fresh one.
									mRewardedAd = null;
									HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedAd \uad11\uace0 \ubcf4\uc5ec \uc8fc\uae30\uc2e4\ud328 onAdFailedToShowFullScreenContent!!");
									mCallback.onError(adError.getMessage());
								}

								@Override
								public void onAdShowedFullScreenContent()
								{
									super.onAdShowedFullScreenContent();
									HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedAd \uad11\uace0\ubcf4\uc5ec\uc90c onAdShowedFullScreenContent!!");
								}

								@Override
								public void onAdDismissedFullScreenContent()
								{
									super.onAdDismissedFullScreenContent();
									HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedAd \uad11\uace0\ub2eb\uc74c onAdDismissedFullScreenContent!!");
									// onFinish fires on dismissal whether or not a reward was
									// earned, because the reward listener only logs.
									mRewardedAd = null;
									mCallback.onFinish("HandonAdMob reward based video ad is successfully finished.");
								}

								@Override
								public void onAdImpression()
								{
									super.onAdImpression();
									HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedAd \uad11\uace0\ub05d\ub0a8 onAdImpression!!");
								}
							});

							// The ad is stored, with its full-screen callback set, before onReceive,
							// so the callback can call ShowRewardAds right away.
							mRewardedAd = rewardedAd;
							mCallback.onReceive("HandonAdMob loadRewardedVideoAd Load Success!!");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError)
						{
							super.onAdFailedToLoad(loadAdError);
							// Clearing the ad means the next loadRewardedVideoAd call will retry
							// the request.
							mRewardedAd = null;
							isLoading = false;

							HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedVideoAd onAdFailedToLoad!! Error = " + loadAdError.getMessage());
							mCallback.onError(loadAdError.getMessage());
						}
					});
		}
	}

	public void ShowRewardAds()
	{
		// The ad is null if it was never loaded, is still loading, or was already shown. In that
		// case the caller gets onError instead of a delayed show.
		if (mRewardedAd != null)
		{
			HandonLog.w(LOG_TAG, "HandonAdMob ShowRewardAds \uad11\uace0 \uc2dc\uc791!!");
			mRewardedAd.show(HandonSDK.instance().getMainActivity(), new OnUserEarnedRewardListener()
			{
				@Override
				public void onUserEarnedReward(RewardItem rewardItem)
				{
					// The reward amount and type are only logged and never passed to the result
					// callback.
					HandonLog.w(LOG_TAG, "HandonAdMob ShowRewardAds \ucf5c\ubc31 \ubcf4\uc0c1\ubc1b\uc740!! = AMOUNT = " + rewardItem.getAmount() + ", type = " + rewardItem.getType());
				}
			});
		}
		else
		{
			HandonLog.w(LOG_TAG, "HandonAdMob " + "ShowRewardAds \uad11\uace0 \uc900\ube44 \uc548\ub428!!");
			mCallback.onError("ShowRewardAds mRewardedAd != null");
		}
	}

	// Sets the ad unit id and starts loading an ad for it.
	public void loadRewardedVideoAd(String adUnitId)
	{
		// The id is replaced even when an ad is already held. loadRewardedAd keeps that ad, so the
		// new id only takes effect after the held ad is shown or fails.
		mCurrAdUnitId = adUnitId;
		HandonLog.w(LOG_TAG, "HandonAdMob loadRewardedVideoAd \uad11\uace0ID\uc124\uc815 = " + mCurrAdUnitId);
		HandonLog.w(LOG_TAG, "HandonAdMob " + "\uad11\uace0 \ub85c\ub529 \uc2dc\uc791!!");
		loadRewardedAd();
	}

	public void RequestWithId(String _objectname, String _objectmethod)
	{
		mObjectName = _objectname;
		mObjectMethod = _objectmethod;
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}
}
