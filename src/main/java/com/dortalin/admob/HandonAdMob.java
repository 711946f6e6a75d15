/*
 * Gathers user consent through the Google User Messaging Platform and, once ads may be requested,
 * initializes the Mobile Ads SDK and creates the shared rewarded-ad wrapper. All state is static:
 * the consent information, a one-shot initialization flag and the two ad wrappers, so every
 * instance and caller shares them. Constructing the class starts the consent request. Ad
 * initialization can be reached both from the asynchronous consent callback and from an immediate
 * check on consent stored from an earlier session, and the atomic flag lets only the first of
 * these run. Lifecycle calls and callback-target requests are forwarded to the rewarded wrapper
 * only once it exists.
 */
package com.dortalin.admob;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;

import java.util.concurrent.atomic.AtomicBoolean;

public class HandonAdMob
{
	private static final String LOG_TAG = HandonAdMob.class.getSimpleName();
	/**
	 * getAndSet(true) returns the previous value, so only the first caller sees false and
	 * proceeds, even if two threads call at once.
	 */
	private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	/**
	 * Held statically so the consent callbacks, which run later, read the same instance this
	 * method fetched.
	 */
	private static ConsentInformation consentInformation;
	private static HandonAdMobRewardedVideoAd mHandonRewardedVideoAd;
	private static HandonAdMobInterstitialAd mHandonInterstitialAd;

	public static boolean is_Call_Initialize = false;

	public HandonAdMob()
	{
		HandonLog.w(LOG_TAG, "HandonAdMob() \ucd08\uae30\ud654 \uc2dc\uc791!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		// Construction starts the consent flow right away, so HandonSDK must already supply a
		// context and a main activity.
		requestConsentForm();
	}

	public static void requestConsentForm()
	{
		HandonLog.w(LOG_TAG, "HandonAdMob() requestConsentForm!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

		// Create a ConsentRequestParameters object.
		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		// Get an instance of the ConsentInformation object.
		consentInformation = UserMessagingPlatform.getConsentInformation(HandonSDK.instance().getContext());

		HandonLog.w(LOG_TAG, "HandonAdMob() \ub514\ubc84\uae45 \ub3d9\uc758 \ucd08\uae30\ud654!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

		// Request a consent information update, then show the consent form if required.
		consentInformation.requestConsentInfoUpdate(
			HandonSDK.instance().getMainActivity(),
			params,
			() -> {
				UserMessagingPlatform.loadAndShowConsentFormIfRequired(
					HandonSDK.instance().getMainActivity(),
					loadAndShowError -> {
						// A form error does not return early. It falls through to the
						// canRequestAds check, so consent given in an earlier session still lets
						// ads start.
						if (loadAndShowError != null) {
							// Consent gathering failed.
							HandonLog.w(LOG_TAG, "HandonAdMob() loadAndShowError != null, \uc624\ub958\ubc1c\uc0dd");
							HandonLog.w(LOG_TAG, "HandonAdMob() \uc624\ub958 = " + String.format("%s: %s",
									loadAndShowError.getErrorCode(),
									loadAndShowError.getMessage()));
						}

						// Consent has been gathered.
						if (consentInformation.canRequestAds()) {
							HandonLog.w(LOG_TAG, "HandonAdMob() \ub3d9\uc758 \uc644\ub8cc initializeMobileAdsSdk \ucd08\uae30\ud654\ud569\ub2c8\ub2e4.");
							initializeMobileAdsSdk();
						}
					}
				);
			},
			requestConsentError -> {
				// Consent gathering failed.
				HandonLog.w(LOG_TAG,"HandonAdMob() requestConsentForm!! Consent gathering failed!!2");

				HandonLog.w(LOG_TAG, "HandonAdMob() " + String.format("%s: %s",
						requestConsentError.getErrorCode(),
						requestConsentError.getMessage()));
			}
		);

		// This runs right after the request is issued, before its callbacks, using consent stored
		// from a previous session. If the callback later also passes, the flag in
		// initializeMobileAdsSdk turns the second call into a no-op.
		if (consentInformation.canRequestAds())
		{
			HandonLog.w(LOG_TAG, "HandonAdMob() requestConsentForm \ubcf4\uc0c1\ub3d9\uc758 \uc694\uccad\uac00\ub2a5!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			initializeMobileAdsSdk();
		}
		else
		{
			HandonLog.w(LOG_TAG, "HandonAdMob() requestConsentForm \ubcf4\uc0c1\ub3d9\uc758 \uc694\uccad\uc2e4\ud328!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
	}

	private static void initializeMobileAdsSdk()
	{
		HandonLog.w(LOG_TAG, "HandonAdMob() initializeMobileAdsSdk!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		// The first call gets false back and sets the flag, so it initializes. Every later call
		// gets true and returns here.
		if (isMobileAdsInitializeCalled.getAndSet(true))
		{
			HandonLog.w(LOG_TAG, "HandonAdMob() initializeMobileAdsSdk \uc774\ubbf8\ucd08\uae30\ud654 \ub428!!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			return;
		}
		// Initialise the Google Mobile Ads SDK.
		MobileAds.initialize(HandonSDK.instance().getMainActivity(), new OnInitializationCompleteListener()
		{
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				HandonLog.w(LOG_TAG, "HandonAdMob \ucd08\uae30\ud654 \uc131\uacf5!! \uc0c1\ud0dc = " + initializationStatus.toString());
			}
		});

		// The wrapper is created right after initialize is called, not in the completion listener,
		// so it exists before the SDK reports completion.
		initRewardedVideoAd();
	}

	public static void initRewardedVideoAd()
	{
		HandonLog.d(LOG_TAG, "HandonAdMob initRewardedVideoAd mHandonRewardedVideoAd = " + mHandonRewardedVideoAd);
		// Only one rewarded wrapper is ever created, so repeated calls keep its loaded ad and
		// callback.
		if(mHandonRewardedVideoAd == null)
		{
			mHandonRewardedVideoAd = new HandonAdMobRewardedVideoAd();
		}
	}

	public static void initInterstitialAd()
	{
		HandonLog.d(LOG_TAG, "HandonAdMob initInterstitialAd Call  ");
		// Each call replaces the interstitial wrapper. Nothing in the consent flow calls this, so
		// the getter returns null until a caller does.
		mHandonInterstitialAd = new HandonAdMobInterstitialAd();
	}

	/**
	 * Returns null until consent has allowed ads and initialization has run.
	 */
	public static HandonAdMobRewardedVideoAd getHandonRewardedVideoAd()
	{
		HandonLog.d(LOG_TAG, "HandonAdMob getHandonRewardedVideoAd Call");
		return mHandonRewardedVideoAd;
	}

	public static HandonAdMobInterstitialAd getHandonInterstitialAd()
	{
		HandonLog.d(LOG_TAG, "HandonAdMob getHandonRewardedVideoAd Call");
		return mHandonInterstitialAd;
	}

	public static void onResume()
	{
		if(mHandonRewardedVideoAd != null)
		{
			mHandonRewardedVideoAd.onResume();
		}
	}

	public static void onPause()
	{
		if(mHandonRewardedVideoAd != null)
		{
			mHandonRewardedVideoAd.onPause();
		}
	}

	public static void onDestroy()
	{
		if(mHandonRewardedVideoAd != null)
		{
			mHandonRewardedVideoAd.onDestroy();
		}
	}

	/**
	 * Only records the callback target names in the wrapper. Before consent allows ads, the
	 * request is logged and dropped.
	 */
	public void RequestWithId(String _objectname, String _objectmethod)
	{
		HandonLog.d(LOG_TAG, "HandonAdMob RequestWithId objName = " + _objectname + ", objMethod = " + _objectmethod);
		if(mHandonRewardedVideoAd!=null)
		{
			mHandonRewardedVideoAd.RequestWithId(_objectname, _objectmethod);
		}
		else
		{
			HandonLog.d(LOG_TAG, "HandonAdMob RequestWithId  mHandonRewardedVideoAd Not Initialized!!");
		}
	}


}
