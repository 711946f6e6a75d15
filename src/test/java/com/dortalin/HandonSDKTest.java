/*
 * Robolectric tests of HandonSDK driven through TestHost. They check the parts set up by initSDK,
 * the web, CS and popup activities the SDK opens, and how callSDKResult shapes each result type.
 * open, loadedUrl and assertCloses let each page test follow the started Intent, read what its
 * WebView loaded and press close.
 */
package com.dortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dortalin.example.HostActivity;
import com.dortalin.util.CSActivity;
import com.dortalin.util.PopupViewActivity;
import com.dortalin.util.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandonSDKTest {
    @Test
    public void initSDKSetsUpTheParts() {
        TestHost.start();
        assertNotNull(HandonSDK.getFirebase());
        assertNotNull(HandonSDK.getAdMob());
        assertNotNull(HandonSDK.getBilling());
        assertNotNull(HandonSDK.getPlatform());
    }

    private static <T extends Activity> T open(HostActivity host, Class<T> type) {
        // The activity is built from the started Intent so that it sees the extras HandonSDK put
        // there.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static String loadedUrl(Activity activity, int webViewId) {
        // Robolectric's WebView shadow records the URLs it is given instead of loading them.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static void assertCloses(Activity activity) {
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPageLoadsThePageForLanguageAndKind() {
        HostActivity host = TestHost.start();
        HandonSDK.instance().loadWebPage("JP", "POLICY");
        WebViewActivity page = open(host, WebViewActivity.class);
        assertEquals("http://www.studio.example/html/privacy_policy_jp.html", loadedUrl(page, R.id.webView));
        assertCloses(page);

        // A language with no page of its own, such as DE, falls back to the English FAQ page.
        HandonSDK.instance().loadWebPage("DE", "FAQ");
        assertEquals("http://www.studio.example/html/BASEBALLPLAYFAQ_EN.HTML", loadedUrl(open(host, WebViewActivity.class), R.id.webView));
    }

    @Test
    public void csPageLoadsListOrFormWithTheParameters() {
        HostActivity host = TestHost.start();
        // The market is upper-cased in the query, and page kind plus language form the route, here
        // list_kr.
        HandonSDK.instance().loadCSPage("kr", "list", "g1", "p7", "google", "1.3");
        CSActivity page = open(host, CSActivity.class);
        assertEquals("https://platform.studio.example:8080/#/list_kr?game_id=g1&player_code=p7&market=GOOGLE&ver=1.3&lang=kr",
                loadedUrl(page, R.id.webView));
        assertCloses(page);

        // Upper-case kind and language are lower-cased, so FORM with CN routes to form_cn.
        HandonSDK.instance().loadCSPage("CN", "FORM", "g1", "p7", "google", "1.3");
        assertTrue(loadedUrl(open(host, CSActivity.class), R.id.webView).contains("/form_cn?"));
    }

    @Test
    public void popupClosesWithEitherButton() {
        TestHost.start();
        PopupViewActivity.message = "{}";
        assertCloses(Robolectric.buildActivity(PopupViewActivity.class).setup().get());
        PopupViewActivity popup = Robolectric.buildActivity(PopupViewActivity.class).setup().get();
        popup.findViewById(R.id.noshow_btn).performClick();
        assertTrue(popup.isFinishing());
    }

    private static JSONObject send(String type, String result, String info) {
        HandonSDK.callSDKResult("Obj", "Method", type, result, info);
        return TestHost.last();
    }

    @Test
    public void callSDKResultShapesEachBranch() throws Exception {
        // A PLATFORM success keeps only the data and state keys: x is dropped, and a string state
        // passes through as it is.
        JSONObject platform = send("PLATFORM", "SUCCESS", "{\"data\":{\"a\":1},\"state\":{\"ret_code\":5},\"x\":2}");
        assertEquals("{\"data\":{\"a\":1},\"state\":{\"ret_code\":5}}", platform.toString());
        assertEquals("{\"state\":\"s\"}", send("PLATFORM", "SUCCESS", "{\"state\":\"s\"}").toString());

        // ADMOB moves info's info field into data.message. It maps fail and error, in any letter
        // case, to ret_code -1 and cancel to 0.
        JSONObject admob = send("ADMOB", "fail", "{\"info\":\"timeout\"}");
        assertEquals("{\"data\":{\"result\":\"fail\",\"message\":\"timeout\"},\"state\":{\"ret_code\":-1,\"message\":\"FAIL\"}}", admob.toString());
        assertEquals(-1, send("ADMOB", "ERROR", "{\"info\":\"x\"}").getJSONObject("state").getInt("ret_code"));
        assertEquals(0, send("ADMOB", "cancel", "{\"info\":\"x\"}").getJSONObject("state").getInt("ret_code"));

        // GOOGLE and FIREBASE take ret_code from the result word: success gives 0 and
        // already_in_use gives -1.
        assertEquals(0, send("GOOGLE", "success", "{\"k\":1}").getJSONObject("state").getInt("ret_code"));
        assertEquals(-1, send("FIREBASE", "already_in_use", "{\"k\":1}").getJSONObject("state").getInt("ret_code"));
        assertEquals("{\"state\":{\"ret_code\":0,\"message\":\"SUCCESS\"}}", send("FIREBASE", "FAIL", "").toString());
        // A PLATFORM or IAP failure whose info is not JSON sends nothing, so TestHost's last text
        // stays empty.
        HandonSDK.callSDKResult("Obj", "Method", "PLATFORM", "FAIL", "java.io.IOException: refused");
        assertEquals("", TestHost.lastText());
        HandonSDK.callSDKResult("Obj", "Method", "IAP", "FAIL", "not json");
        assertEquals("", TestHost.lastText());

        // The two-argument getErrorInfo sets subcode "0". getItemFromInfo gives an empty string
        // both for a missing key and for text that is not JSON.
        assertEquals("{\"code\":\"-1201\",\"subcode\":\"0\",\"msg\":\"m\"}", HandonSDK.getErrorInfo(HandonSDK.ERROR_GOOGLE_LOGIN, "m"));
        assertEquals("-1201", HandonSDK.getItemFromInfo(HandonSDK.getErrorInfo(HandonSDK.ERROR_GOOGLE_LOGIN, "m"), "code"));
        assertEquals("", HandonSDK.getItemFromInfo("{\"a\":1}", "code"));
        assertEquals("", HandonSDK.getItemFromInfo("not json", "code"));
    }
}
