/*
 * Runs HandonSDK's server calls against a local PlatformServer started with a chosen secret.
 * HandonPlatformApi is pointed at the server's base URL before TestHost.start. Each call both
 * returns the server's JSON and sends it to the named Unity method, so the tests compare the two.
 * Mismatched secrets, a stopped server, the announcement popup and the background receipt check
 * are covered. @After stops the server, which relies on start having assigned it.
 */
package com.dortalin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.dortalin.HandonSDK;
import com.dortalin.R;
import com.dortalin.SDKCallback;
import com.dortalin.TestHost;
import com.dortalin.billing.util.Coroutine;
import com.dortalin.example.HostActivity;
import com.dortalin.stub.PlatformServer;
import com.dortalin.util.PopupViewActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * The common shape of the platform calls: Unity object, Unity method and a JSON body in, reply
     * text out.
     */
    interface Call {
        String run(String objName, String objMethod, String json);
    }

    private PlatformServer server;
    private HostActivity activity;

    private HandonSDK start(String secret) {
        server = PlatformServer.start(secret);
        HandonPlatformApi.setServerUrl(server.baseUrl());
        activity = TestHost.start();
        return HandonSDK.instance();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void everyCallAnswersTheServerEcho() throws Exception {
        HandonSDK sdk = start(TestHost.SECRET);
        // Each call sends {"call": i} and the server echoes it back. The method name OnCall plus
        // the index ties each Unity message to the call that made it.
        Call[] calls = {sdk::gameLogTrace, sdk::guestLogin, sdk::linkFirebase, sdk::linkSNS, sdk::getUserBySNS,
                sdk::getUserByFuid, sdk::useCoupon, sdk::userConcurrent, sdk::receiptValidation, sdk::checkValidation,
                sdk::updateInfo, sdk::updatePushInfo, sdk::getReceipt, sdk::loadMaintenance, sdk::loadNoticeUrl};
        for (int i = 0; i < calls.length; i++) {
            String ret = calls[i].run("Game", "OnCall" + i, new JSONObject().put("call", i).toString());
            String[] sent = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
            assertEquals("OnCall" + i, sent[1]);
            JSONObject got = new JSONObject(sent[2]);
            assertEquals(i, got.getJSONObject("data").getInt("call"));
            assertEquals(0, got.getJSONObject("state").getInt("ret_code"));
            assertEquals("SUCCESS", got.getJSONObject("state").getString("message"));
            assertEquals(i, new JSONObject(ret).getJSONObject("data").getInt("call"));
        }
    }

    @Test
    public void wrongKeyAndUnreachableServerReachUnity() throws Exception {
        // The SDK signs with a secret the server does not share, so the answer has no data and
        // ret_code -1, yet it still reaches Unity and is returned unchanged.
        HandonSDK sdk = start("another-secret");
        String ret = sdk.guestLogin("Game", "OnLogin", "{\"uid\":\"u1\"}");
        JSONObject got = TestHost.last();
        assertFalse(got.has("data"));
        assertEquals(-1, got.getJSONObject("state").getInt("ret_code"));
        assertEquals(got.toString(), new JSONObject(ret).toString());

        // With the server stopped, the call returns an empty string and Unity gets code -998.
        server.stop();
        assertEquals("", sdk.guestLogin("Game", "OnLogin", "{\"uid\":\"u1\"}"));
        got = TestHost.last();
        assertEquals("-998", got.getJSONObject("data").getString("code"));
        assertEquals(-1, got.getJSONObject("state").getInt("ret_code"));
    }

    @Test
    public void loadPopupShowsTheAnnouncement() throws Exception {
        HandonSDK sdk = start(TestHost.SECRET);
        // The announcement's UTC timestamps must appear as date, time and (UTC). The angle
        // brackets in the message must be HTML-escaped before the WebView loads it.
        server.setAnnouncement(new JSONObject().put("message", "Patch <1.2>")
                .put("start_date", "2024-05-01T02:00:00.000Z").put("end_date", "2024-05-01T04:30:00.000Z").toString());
        sdk.loadPopup(server.maintenanceLink());
        // loadPopup starts PopupViewActivity. Building that activity from the same intent lets the
        // test read the HTML handed to its WebView.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupViewActivity.class.getName(), intent.getComponent().getClassName());
        PopupViewActivity popup = Robolectric.buildActivity(PopupViewActivity.class, intent).setup().get();
        WebView web = popup.findViewById(R.id.popup);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("start : 2024-05-01 02:00:00(UTC)"));
        assertTrue(html, html.contains("end : 2024-05-01 04:30:00(UTC)"));
        assertTrue(html, html.contains("content : Patch &lt;1.2&gt;"));
    }

    @Test
    public void loadPopupOpensNothingWithoutAnAnnouncementObject() {
        HandonSDK sdk = start(TestHost.SECRET);
        // No announcement, a plain string that is not a JSON object and an unreachable server each
        // start no activity.
        sdk.loadPopup(server.maintenanceLink());
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.setAnnouncement("maintenance at noon");
        sdk.loadPopup(server.maintenanceLink());
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.stop();
        sdk.loadPopup(server.maintenanceLink());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void receiptCheckReportsTheServerStatus() throws Exception {
        start(TestHost.SECRET);
        List<String> got = new ArrayList<>();
        SDKCallback cb = new SDKCallback() {
            @Override
            public void onSuccess(String info) {
                got.add("ok " + info);
            }

            @Override
            public void onFail(String info) {
                got.add(info);
            }
        };
        // BackgroundTask checks the purchase with the server off the main thread and then answers
        // the callback, so the test idles until each answer arrives. A non-empty signature gives 0
        // and an empty one gives 1.
        Coroutine.BackgroundTask(new Purchase("{\"orderId\":\"GPA.1\"}", "c2ln"), cb);
        TestHost.idleUntil(() -> got.size() == 1);
        assertEquals("ok 0", got.get(0));
        Coroutine.BackgroundTask(new Purchase("{\"orderId\":\"GPA.1\"}", ""), cb);
        TestHost.idleUntil(() -> got.size() == 2);
        assertEquals("ok 1", got.get(1));

        // With the server stopped, the check fails with code -1503.
        server.stop();
        Coroutine.BackgroundTask(new Purchase("{\"orderId\":\"GPA.1\"}", "c2ln"), cb);
        TestHost.idleUntil(() -> got.size() == 3);
        assertEquals("-1503", new JSONObject(got.get(2)).getString("code"));
    }
}
