/*
 * Tests HandonSDK's Google sign-in and Play Services login through Robolectric's record of
 * activities started for a result. A flow is completed by answering the recorded intent with
 * receiveResult, either with an account built by GoogleSignIn.pickAccount or with RESULT_CANCELED.
 * setUp clears the static signed-in account and initialises Google with the client id web-1, which
 * later appears as the idToken audience.
 */
package com.dortalin.google;

import static com.dortalin.HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN;
import static com.dortalin.HandonSDK.RC_GOOGLE_SIGN_IN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.dortalin.TestHost;
import com.dortalin.example.HostActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private HostActivity a;
    private HandonSDK sdk;

    @Before
    public void setUp() {
        TestHost.setStatic(GoogleSignIn.class, "signedIn", null);
        a = TestHost.start();
        sdk = HandonSDK.instance();
        assertTrue(sdk.initGoogle("web-1"));
    }

    /**
     * Idles so the SDK's queued work starts the screen, then returns the intent of the next
     * activity started for a result, failing if its request code differs.
     */
    private Intent started(int code) {
        TestHost.idle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    private void pick(int code) {
        Intent i = started(code);
        // Answers the sign-in screen with one fixed account, whose id 107, email, name and photo
        // URL the assertions look for.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, GoogleSignIn.pickAccount(i, "107", "kim@x.org", "Kim", "https://x.org/k.png"));
    }

    private JSONObject data() throws Exception {
        return TestHost.last().getJSONObject("data");
    }

    private JSONObject profile() throws Exception {
        return new JSONObject(sdk.getGoogleProfile("G", "p"));
    }

    @Test
    public void initGoogle() throws Exception {
        // A blank client id is refused and leaves Google unusable: the next login fails with -1200
        // and opens no sign-in screen.
        assertFalse(sdk.initGoogle(" "));
        sdk.googleLogin("G", "m");
        assertEquals("-1200", data().getString("code"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void googleLogin() throws Exception {
        sdk.googleLogin("G", "m");
        pick(RC_GOOGLE_SIGN_IN);
        assertEquals(0, TestHost.last().getJSONObject("state").getInt("ret_code"));
        JSONObject d = data();
        assertEquals("107 kim@x.org Kim https://x.org/k.png", d.getString("id") + " " + d.getString("email") + " " + d.getString("displayName") + " " + d.getString("photoUrl"));
        // The idToken is a JWT. Its second dot-separated part decodes as base64url to the JSON
        // claims, whose audience must be the client id given to initGoogle.
        String claims = new String(Base64.getUrlDecoder().decode(d.getString("idToken").split("\\.")[1]));
        assertTrue(claims, claims.contains("\"aud\":\"web-1\""));

        sdk.googleLogin("G", "m");
        // A cancelled screen ends with ret_code -1, code -1201 and subcode 12501.
        shadowOf(a).receiveResult(started(RC_GOOGLE_SIGN_IN), Activity.RESULT_CANCELED, null);
        assertEquals(-1, TestHost.last().getJSONObject("state").getInt("ret_code"));
        assertEquals("-1201 12501", data().getString("code") + " " + data().getString("subcode"));
    }

    @Test
    public void getGoogleProfile() throws Exception {
        // Before login the profile is {}. Afterwards getGoogleProfile returns the account and also
        // sends it to Unity as the last message.
        assertEquals(0, profile().length());
        sdk.googleLogin("G", "m");
        pick(RC_GOOGLE_SIGN_IN);
        assertEquals("kim@x.org", profile().getString("email"));
        assertEquals("Kim", data().getString("displayName"));
    }

    @Test
    public void googleLogout() throws Exception {
        sdk.googleLogin("G", "m");
        pick(RC_GOOGLE_SIGN_IN);
        // Logout answers 0 and clears the stored profile back to {}.
        sdk.googleLogout("G", "o");
        assertEquals(0, TestHost.last().getJSONObject("state").getInt("ret_code"));
        assertEquals(0, profile().length());
    }

    @Test
    public void startPlayerServices() throws Exception {
        String[] got = new String[1];
        // A cancelled Play Services sign-in reports -1207 to the callback.
        HandonSDK.getGoogle().loginPlayServices(new SDKCallback() {
            public void onSuccess(String info) { got[0] = "ok"; }
            public void onFail(String info) { got[0] = info; }
        });
        shadowOf(a).receiveResult(started(RC_GOOGLE_PLAYSERVICES_SIGN_IN), Activity.RESULT_CANCELED, null);
        assertEquals("-1207", HandonSDK.getItemFromInfo(got[0], "code"));

        sdk.startPlayerServices();
        pick(RC_GOOGLE_PLAYSERVICES_SIGN_IN);
        assertEquals("107", profile().getString("id"));
        // Once an account is stored, a second startPlayerServices starts no activity.
        sdk.startPlayerServices();
        TestHost.idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
