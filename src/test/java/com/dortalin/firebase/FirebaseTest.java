/*
 * Walks the Firebase login, linking, email and push paths of HandonSDK and reads each result from
 * the last Unity message. The SDK calls pass the Unity object F and method m, and the helpers idle
 * the main looper before checking state.ret_code, so replies posted back to the main thread are
 * seen. Failures carry data.code and data.subcode. Auth errors come as -1002 with a Firebase error
 * name, -1002 0 when no user is signed in, and -1000 before initSDK. setUp clears the static push
 * callback so one test's callback does not leak into the next.
 */
package com.dortalin.firebase;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.dortalin.TestHost;
import com.dortalin.example.HostActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private static final String KIM = "kim@x.org";
    private HostActivity a;
    private HandonSDK sdk;

    @Before
    public void setUp() {
        TestHost.setStatic(HandonSDK.class, "sSendPushMessageCallback", null);
        a = TestHost.start();
        sdk = HandonSDK.instance();
    }

    /**
     * Idles first so queued callbacks run, then asserts the return code, putting the whole message
     * in the failure text.
     */
    private JSONObject msg(int rc) throws Exception {
        TestHost.idle();
        JSONObject m = TestHost.last();
        assertEquals(m.toString(), rc, m.getJSONObject("state").getInt("ret_code"));
        return m;
    }

    private JSONObject ok() throws Exception {
        return msg(0).getJSONObject("data");
    }

    /**
     * Joins code and subcode, for example -1002 ERROR_WRONG_PASSWORD, so one equality checks both.
     */
    private String fail() throws Exception {
        JSONObject d = msg(-1).getJSONObject("data");
        return d.getString("code") + " " + d.getString("subcode");
    }

    private String providers() throws Exception {
        return ok().getJSONArray("providers").toString();
    }

    @Test
    public void anonymousLoginInfoLogoutDelete() throws Exception {
        // Deleting with nobody signed in fails with subcode 0.
        sdk.firebaseDeleteUser("F", "m");
        assertEquals("-1002 0", fail());
        sdk.loginFirebaseAnonymously("F", "m");
        JSONObject u = ok();
        assertTrue(u.getBoolean("isAnonymous"));
        String uid = u.getString("uid");
        // firebaseLoginInfo both returns the user JSON and sends it to Unity; after logout both
        // are empty.
        assertEquals(uid, new JSONObject(sdk.firebaseLoginInfo("F", "m")).getString("uid"));
        assertEquals(uid, ok().getString("uid"));
        sdk.logoutFirebase("F", "m");
        msg(0);
        sdk.firebaseLoginInfo("F", "m");
        assertEquals(0, ok().length());
        sdk.loginFirebaseAnonymously("F", "m");
        uid = ok().getString("uid");
        // Deleting reports the removed user's uid, after which the login info is the empty object
        // {}.
        sdk.firebaseDeleteUser("F", "m");
        assertEquals(uid, ok().getString("uid"));
        assertEquals("{}", sdk.firebaseLoginInfo("F", "m"));
    }

    @Test
    public void linkAndUnlinkGoogleAndFacebook() throws Exception {
        String g = "{\"id\":\"7\",\"idToken\":\"tok-g\"}";
        sdk.linkGoogleOnFirebase("F", "m", g);
        assertEquals("-1002 0", fail());
        sdk.loginFirebaseAnonymously("F", "m");
        sdk.linkGoogleOnFirebase("F", "m", g);
        JSONObject u = ok();
        assertFalse(u.getBoolean("isAnonymous"));
        assertFalse(u.has("google"));
        // Google fields only appear once initGoogle has run, so the first link reply lacks them
        // and the Facebook link reply after it has them.
        assertTrue(sdk.initGoogle("web-1"));
        sdk.linkFacebookOnFirebase("F", "m", "tok-f");
        assertTrue(ok().has("google"));
        // Providers are listed in link order. Unlinking Google a second time fails with
        // ERROR_NO_SUCH_PROVIDER.
        assertEquals("[\"google.com\",\"facebook.com\"]", providers());
        sdk.unlinkWithGoogle("F", "m");
        assertEquals("[\"facebook.com\"]", providers());
        sdk.unlinkWithGoogle("F", "m");
        assertEquals("-1002 ERROR_NO_SUCH_PROVIDER", fail());

        // A new anonymous user cannot take the Facebook credential that the earlier user still
        // holds, and the failure reply still carries the google field. Google was unlinked from
        // that user, so linking it here succeeds and leaves no Facebook provider to unlink.
        sdk.logoutFirebase("F", "m");
        sdk.loginFirebaseAnonymously("F", "m");
        sdk.linkFacebookOnFirebase("F", "m", "tok-f");
        assertEquals("-1002 ERROR_CREDENTIAL_ALREADY_IN_USE", fail());
        assertTrue(TestHost.last().getJSONObject("data").has("google"));
        sdk.linkGoogleOnFirebase("F", "m", g);
        assertEquals("[\"google.com\"]", providers());
        sdk.unlinkWithFacebook("F", "m");
        assertEquals("-1002 ERROR_NO_SUCH_PROVIDER", fail());
    }

    @Test
    public void emailLinkSendAndSignIn() throws Exception {
        // Sending the link succeeds, but signing in fails until the activity's intent holds the
        // mailed link. A link works only once; reusing it gives ERROR_INVALID_ACTION_CODE.
        sdk.sendEmailForFirebaseLink("F", "m", "{\"email\":\"" + KIM + "\",\"url\":\"https://game.x.org/in\"}");
        msg(0);
        sdk.signInEmailLink("F", "m");
        assertEquals("-1002 0", fail());
        String link = FirebaseAuth.getInstance().getMailedLink(KIM);
        // The test expects signInEmailLink to read the mailed link from the activity's current
        // intent, so it is set as an ACTION_VIEW intent.
        a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        sdk.signInEmailLink("F", "m");
        JSONObject u = ok();
        assertEquals(KIM, u.getString("email"));
        assertEquals("[\"password\"]", u.getJSONArray("providers").toString());
        sdk.signInEmailLink("F", "m");
        assertEquals("-1002 ERROR_INVALID_ACTION_CODE", fail());
    }

    @Test
    public void signUpSignInAndPasswordReset() throws Exception {
        // A second sign-up with the same address fails. After logout, a wrong password and an
        // unknown address each fail with their own error name, and the right password returns the
        // original uid.
        sdk.signUpFirebaseWithEmail("F", "m", KIM, "pw-1");
        String uid = ok().getString("uid");
        sdk.signUpFirebaseWithEmail("F", "m", KIM, "pw-2");
        assertEquals("-1002 ERROR_EMAIL_ALREADY_IN_USE", fail());
        sdk.logoutFirebase("F", "m");
        sdk.signInFirebaseWithEmail("F", "m", KIM, "pw-2");
        assertEquals("-1002 ERROR_WRONG_PASSWORD", fail());
        sdk.signInFirebaseWithEmail("F", "m", "lee@x.org", "pw-1");
        assertEquals("-1002 ERROR_USER_NOT_FOUND", fail());
        sdk.signInFirebaseWithEmail("F", "m", KIM, "pw-1");
        assertEquals(uid, ok().getString("uid"));
        sdk.sendPasswordResetEmail("F", "m", "lee@x.org");
        assertEquals("-1002 ERROR_USER_NOT_FOUND", fail());
        // A reset mail for a known address is expected to carry mode=resetPassword in its link.
        sdk.sendPasswordResetEmail("F", "m", KIM);
        msg(0);
        assertTrue(FirebaseAuth.getInstance().getMailedLink(KIM).contains("mode=resetPassword"));
    }

    @Test
    public void verifyReauthenticateAndUpdates() throws Exception {
        // Verification needs a signed-in user and, for one, mails a verifyEmail link.
        // Reauthentication checks the current password before the profile, password and email
        // updates.
        sdk.emailVerification("F", "m");
        assertEquals("-1002 0", fail());
        sdk.signUpFirebaseWithEmail("F", "m", KIM, "pw-1");
        sdk.emailVerification("F", "m");
        assertEquals(KIM, ok().getString("email"));
        assertTrue(FirebaseAuth.getInstance().getMailedLink(KIM).contains("mode=verifyEmail"));
        sdk.reAuthenticate("F", "m", KIM, "pw-2");
        assertEquals("-1002 ERROR_WRONG_PASSWORD", fail());
        sdk.reAuthenticate("F", "m", KIM, "pw-1");
        msg(0);
        sdk.updateProfile("F", "m", "Kim", "https://x.org/k.png");
        JSONObject u = ok();
        assertEquals("Kim https://x.org/k.png", u.getString("displayName") + " " + u.getString("photoUrl"));
        sdk.updatePassword("F", "m", "pw-3");
        msg(0);
        sdk.updateEmail("F", "m", "lee@x.org");
        assertEquals("lee@x.org", ok().getString("email"));
        sdk.logoutFirebase("F", "m");
        // Signing in with the new email and password returns the same uid, so both updates were
        // kept. A second account then cannot take that email.
        sdk.signInFirebaseWithEmail("F", "m", "lee@x.org", "pw-3");
        assertEquals(u.getString("uid"), ok().getString("uid"));
        sdk.signUpFirebaseWithEmail("F", "m", KIM, "pw-1");
        sdk.updateEmail("F", "m", "lee@x.org");
        assertEquals("-1002 ERROR_EMAIL_ALREADY_IN_USE", fail());
    }

    @Test
    public void pushAndNotInitialized() throws Exception {
        // A token refresh goes to the fixed UnityPlugin object and
        // __fromnative_OnFirebaseTokenRefresh method, not a caller-named one, with the token under
        // data.pushToken.
        HandonSDK.onFCMTokenRefresh("fcm-1");
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("UnityPlugin.__fromnative_OnFirebaseTokenRefresh", m[0] + "." + m[1]);
        assertEquals("fcm-1", ok().getString("pushToken"));
        List<String> got = new ArrayList<>();
        SDKCallback cb = new SDKCallback() {
            public void onSuccess(String info) {
                got.add("ok " + info);
            }

            public void onFail(String info) {
                got.add(info);
            }
        };
        HandonSDK.setSendPushMessageCallback(cb);
        // A sent message reaches onSuccess with its id. A send error reaches onFail with code
        // -1001 and the message id as subcode.
        HandonSDK.onMessageSent("m1");
        HandonSDK.onSendError("m2", new Exception("down"));
        assertEquals("ok m1", got.get(0));
        assertEquals("-1001 m2", HandonSDK.getItemFromInfo(got.get(1), "code") + " " + HandonSDK.getItemFromInfo(got.get(1), "subcode"));

        // A fresh SDK instance that has had onStart but not initSDK: registering the callback
        // reports -1000 through it at once, and a login fails with -1000 0.
        TestHost.setStatic(HandonSDK.class, "m_instance", null);
        sdk = HandonSDK.instance();
        sdk.onStart();
        HandonSDK.setSendPushMessageCallback(cb);
        assertEquals("-1000", HandonSDK.getItemFromInfo(got.get(2), "code"));
        sdk.loginFirebaseAnonymously("F", "m");
        assertEquals("-1000 0", fail());
    }
}
