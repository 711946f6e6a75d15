/*
 * Stand-in for Google Sign-In's GoogleSignIn entry point (play-services-auth, not served here). It
 * keeps the signed-in account in memory, as Play services keeps it on the device. The account
 * picker is Google's screen: whoever plays it (a test or the example) builds its result intent
 * with pickAccount; a result without an account is a cancelled sign-in (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final int SIGN_IN_CANCELLED = 12501;

    /** The signed-in account; null once signed out. Tests reset it. */
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** Reads the picker's result: the picked account becomes the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        String photo = data.getStringExtra("photoUrl");
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), photo == null ? null : Uri.parse(photo),
                data.getStringExtra("idToken"), data.getBooleanExtra("games", false));
        return Tasks.forResult(signedIn);
    }

    /**
     * Plays the account picker opened with signInIntent: the result intent for the account the
     * user picked. It holds the e-mail only when asked for, and an id token (unsigned JWT form)
     * issued for the web client id that asked and this account.
     */
    public static Intent pickAccount(Intent signInIntent, String id, String email, String displayName, String photoUrl) {
        Intent result = new Intent().putExtra("id", id).putExtra("displayName", displayName)
                .putExtra("photoUrl", photoUrl).putExtra("games", signInIntent.getBooleanExtra("games", false));
        if (signInIntent.getBooleanExtra("email", false)) {
            result.putExtra("email", email);
        }
        String clientId = signInIntent.getStringExtra("serverClientId");
        if (clientId != null) {
            JSONObject claims = new JSONObject(Map.of("iss", "https://accounts.google.com", "aud", clientId, "sub", id, "email", email));
            result.putExtra("idToken", base64("{\"alg\":\"none\"}") + "." + base64(claims.toString()) + ".");
        }
        return result;
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
