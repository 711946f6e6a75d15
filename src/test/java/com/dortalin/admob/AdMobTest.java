/*
 * Drives HandonAdMob's rewarded, interstitial, consent and advertising-id paths through the
 * HandonSDK entry points and checks the JSON each one sends to Unity. Each test begins with
 * TestHost.start. The @Before step first clears the static AdMob state, because Robolectric keeps
 * static fields from one test to the next. Replies are read back from the last Unity message,
 * where data.result and state.ret_code come as receive/0, finish/0 or error/-1.
 */
package com.dortalin.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;

import com.dortalin.HandonSDK;
import com.dortalin.TestHost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    /**
     * The AdMob init flag is switched back on its existing AtomicBoolean, while the rewarded ad,
     * the consent state and the SDK's mAdid are replaced. The next initSDK then behaves as if
     * AdMob had never run; storedConsentStartsAdsAtOnceAndInitialisesOnce also calls this mid-test
     * for that effect.
     */
    @Before
    public void reset() throws Exception {
        Field f = HandonAdMob.class.getDeclaredField("isMobileAdsInitializeCalled");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(false);
        TestHost.setStatic(HandonAdMob.class, "mHandonRewardedVideoAd", null);
        TestHost.setStatic(HandonAdMob.class, "consentInformation", null);
        TestHost.setStatic(HandonSDK.class, "mAdid", "");
    }

    /**
     * Checks both halves of an ad reply together: the event name under data.result and the success
     * or failure code under state.ret_code.
     */
    private static void assertLast(String result, int retCode) throws Exception {
        JSONObject last = TestHost.last();
        assertEquals(result, last.getJSONObject("data").getString("result"));
        assertEquals(retCode, last.getJSONObject("state").getInt("ret_code"));
    }

    @Test
    public void rewardedAdLoadsAndShows() throws Exception {
        TestHost.start();
        HandonSDK.rvAdLoadRequestWithId("Ads", "onAd", "ca-app-pub-1234567890/987654321");
        TestHost.idle();
        assertLast("receive", 0);
        HandonSDK.rvAdShow("Ads", "onAd", "");
        TestHost.idle();
        assertLast("finish", 0);
        // The first show used up the loaded ad, so this second show has nothing to play and
        // answers error/-1.
        HandonSDK.rvAdShow("Ads", "onAd", "");
        TestHost.idle();
        assertLast("error", -1);
    }

    @Test
    public void showFromTheReceiveCallbackFinishesAndAllowsTheNextLoad() {
        TestHost.start();
        HandonAdMobRewardedVideoAd ad = HandonAdMob.getHandonRewardedVideoAd();
        List<String> events = new ArrayList<>();
        // The proxy records each callback name in order and calls ShowRewardAds from inside
        // onReceive. The expected list shows that this re-entrant show still finishes and that a
        // second load is accepted afterwards.
        ad.setResultCallBack((HandonAdMobCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HandonAdMobCallback.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    if (method.getName().equals("onReceive")) {
                        ad.ShowRewardAds();
                    }
                    return null;
                }));
        ad.loadRewardedVideoAd("ca-app-pub-1234567890/987654321");
        TestHost.idle();
        ad.loadRewardedVideoAd("ca-app-pub-1234567890/987654321");
        TestHost.idle();
        assertEquals(Arrays.asList("onReceive", "onFinish", "onReceive", "onFinish"), events);
    }

    @Test
    public void showWithNoAdAndBadAdUnitIdEndInError() throws Exception {
        TestHost.start();
        // Nothing was loaded, so the show fails even with an ad unit id given. The messages are
        // cleared so the next check can only see the reply to the load with a malformed id.
        HandonSDK.rvAdShow("Ads", "onAd", "ca-app-pub-1111/2222");
        TestHost.idle();
        assertLast("error", -1);
        com.unity3d.player.UnityPlayer.messages.clear();
        HandonSDK.rvAdLoadRequestWithId("Ads", "onAd", "ca-app-pub-123/abc");
        TestHost.idle();
        assertLast("error", -1);
    }

    @Test
    public void storedConsentStartsAdsAtOnceAndInitialisesOnce() throws Exception {
        TestHost.start();
        assertNotNull(HandonAdMob.getHandonRewardedVideoAd());
        // reset drops the rewarded ad but not the consent stored by the first start, so the next
        // initSDK must build the ad at once. A count of 2 matching log lines means one from start
        // and one after reset, with the third initSDK adding none.
        reset();
        HandonSDK.instance().initSDK(TestHost.SECRET, false);
        assertNotNull(HandonAdMob.getHandonRewardedVideoAd());
        HandonSDK.instance().initSDK(TestHost.SECRET, false);
        TestHost.idle();
        assertEquals(2, ShadowLog.getLogsForTag("HandonAdMob").stream()
                .filter(l -> l.msg.startsWith("HandonAdMob \ucd08\uae30\ud654 \uc131\uacf5")).count());
    }

    @Test
    public void interstitialIsNewOnEachInit() {
        TestHost.start();
        // Each initInterstitialAd call builds a fresh object, so the reference from the earlier
        // call must differ from the current one.
        HandonAdMob.initInterstitialAd();
        HandonAdMobInterstitialAd first = HandonAdMob.getHandonInterstitialAd();
        HandonAdMob.initInterstitialAd();
        assertNotNull(first);
        assertNotSame(first, HandonAdMob.getHandonInterstitialAd());
    }

    @Test
    public void initAdidGivesTheInstallationsId() throws Exception {
        Activity activity = TestHost.start();
        // initAdid fills the id off the main thread, so the looper is idled until it appears. The
        // expected id is then fetched on a separate thread and compared with getAdid.
        HandonSDK.instance().initAdid();
        TestHost.idleUntil(() -> !HandonSDK.getAdid().isEmpty());
        FutureTask<String> id = new FutureTask<>(() -> AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());
        new Thread(id).start();
        assertEquals(id.get(), HandonSDK.getAdid());
    }
}
