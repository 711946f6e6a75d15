/*
 * Wraps Firebase Auth sign-in, linking and account changes for the SDK and turns each resulting
 * Task into an SDKCallback answer. Methods that need a user go through signedIn, which fails the
 * callback itself and returns null so the caller simply stops. Every Task then goes to answer,
 * which builds the success JSON through userInfo or the failure text through
 * HandonSDK.getErrorInfo. init must run before any other instance method. sendMailForLink and
 * loginEmailLink share m_linkEmail and must run in that order.
 */
package com.dortalin.firebase;

import android.content.Intent;
import android.net.Uri;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase Auth for HandonSDK. Every call answers its SDKCallback on the main thread: onSuccess
 * with the user's info as JSON (uid, email, displayName, photoUrl, isAnonymous, providers), onFail
 * with HandonSDK.getErrorInfo. A Firebase Auth refusal gives ERROR_FIREBASE_LOGIN with the
 * refusal's error code as subcode; a call that needs a signed-in user when there is none gives
 * ERROR_FIREBASE_LOGIN with subcode "0".
 */
public class HandonFirebase {
    private static final String LOG_TAG = "HandonFirebase";

    /**
     * Set by init; every instance method dereferences it, so calling one before init throws
     * NullPointerException.
     */
    private FirebaseAuth m_auth;

    /** The address the last sign-in link was mailed to; loginEmailLink signs it in. */
    private String m_linkEmail;

    public void init()
    {
        m_auth = FirebaseAuth.getInstance();
    }

    public void onStart()
    {
        FirebaseUser user = m_auth.getCurrentUser();
        HandonLog.d(LOG_TAG, "onStart, user: " + (user != null ? user.getUid() : "none"));
    }

    public void onStop()
    {
        HandonLog.d(LOG_TAG, "onStop");
    }

    /** The signed-in user's info, or "{}" when nobody is signed in. */
    public String getUserInfo()
    {
        return userInfo(m_auth.getCurrentUser());
    }

    public void logout()
    {
        m_auth.signOut();
    }

    public void loginAnonymously(SDKCallback callback)
    {
        // A null user makes answer read getCurrentUser at completion, and by then that is the new
        // anonymous user, so the answer has isAnonymous true.
        answer(m_auth.signInAnonymously(), null, callback);
    }

    /** Answers with the deleted user's info. */
    public void deleteUser(SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            // The user is captured before deletion so the success answer still carries its uid and
            // email; once the account is deleted getCurrentUser gives null.
            answer(user.delete(), user, callback);
        }
    }

    public void linkWithCredential(String provider, AuthCredential credential, SDKCallback callback)
    {
        HandonLog.d(LOG_TAG, "linkWithCredential " + provider);
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            answer(user.linkWithCredential(credential), user, callback);
        }
    }

    public void unlink(String provider, SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            // provider is a provider id of the kind listed in userInfo's providers array, e.g.
            // google.com.
            answer(user.unlink(provider), user, callback);
        }
    }

    /** json_info: {"email": address, "url": the link's continue URL, which opens this app}. */
    public void sendMailForLink(String json_info, SDKCallback callback)
    {
        // Email-link sign-in needs handleCodeInApp set to true, so that the link opens the app at
        // url instead of finishing on the web.
        ActionCodeSettings settings = ActionCodeSettings.newBuilder()
                .setUrl(HandonSDK.getItemFromInfo(json_info, "url"))
                .setHandleCodeInApp(true)
                .build();
        // Held only in this instance, so loginEmailLink has to run on the same HandonFirebase that
        // mailed the link.
        m_linkEmail = HandonSDK.getItemFromInfo(json_info, "email");
        answer(m_auth.sendSignInLinkToEmail(m_linkEmail, settings), null, callback);
    }

    /** Signs in with the link the main activity was opened with, for the address mailed last. */
    public void loginEmailLink(SDKCallback callback)
    {
        // The link arrives as the data URI of the Intent that opened the main activity; a launch
        // without data gives a null link and the "No sign-in link." failure.
        Intent intent = HandonSDK.instance().getMainActivity().getIntent();
        String link = intent != null ? intent.getDataString() : null;
        if (link == null || !m_auth.isSignInWithEmailLink(link)) {
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, "No sign-in link."));
            return;
        }
        // Firebase checks this address against the one the link was issued for, so it must be the
        // address sendMailForLink mailed.
        answer(m_auth.signInWithEmailLink(m_linkEmail, link), null, callback);
    }

    public void createUserWithEmail(String email, String password, SDKCallback callback)
    {
        answer(m_auth.createUserWithEmailAndPassword(email, password), null, callback);
    }

    public void loginEmail(String email, String password, SDKCallback callback)
    {
        answer(m_auth.signInWithEmailAndPassword(email, password), null, callback);
    }

    public void sendPasswordResetEmail(String email, SDKCallback callback)
    {
        answer(m_auth.sendPasswordResetEmail(email), null, callback);
    }

    public void emailVerification(SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            answer(user.sendEmailVerification(), user, callback);
        }
    }

    public void reauthenticate(String email, String password, SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            // A fresh email/password credential; Firebase asks for a recent sign-in like this
            // before sensitive changes such as updateEmail, updatePassword or deleteUser.
            answer(user.reauthenticate(EmailAuthProvider.getCredential(email, password)), user, callback);
        }
    }

    public void updateProfile(String displayName, String photoURL, SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            UserProfileChangeRequest request = new UserProfileChangeRequest.Builder()
                    .setDisplayName(displayName)
                    .setPhotoUri(Uri.parse(photoURL))
                    .build();
            answer(user.updateProfile(request), user, callback);
        }
    }

    public void updateEmail(String email, SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            answer(user.updateEmail(email), user, callback);
        }
    }

    public void updatePassword(String password, SDKCallback callback)
    {
        FirebaseUser user = signedIn(callback);
        if (user != null) {
            answer(user.updatePassword(password), user, callback);
        }
    }

    /** json_info is Google's profile data as googleLogin gave it; its "idToken" is used. */
    public static AuthCredential getGoogleCredential(String json_info)
    {
        // The second argument, a Google access token, is left null; the id token alone identifies
        // the Google account.
        return GoogleAuthProvider.getCredential(HandonSDK.getItemFromInfo(json_info, "idToken"), null);
    }

    public static AuthCredential getFacebookCredential(String token)
    {
        return FacebookAuthProvider.getCredential(token);
    }

    /** Adds Google's profile data under "google" when Google is set up; info unchanged otherwise. */
    public static String addGoogleLoginInfo(String info)
    {
        // Without Google set up the info passes through unchanged, so callers can call this
        // whatever the setup.
        if (HandonSDK.getGoogle() == null) {
            return info;
        }
        try {
            // info must be the text of a JSON object; anything else lands in the catch and is
            // returned as it came, without a google key.
            JSONObject jsonObject = new JSONObject(info);
            jsonObject.put("google", HandonSDK.getGoogle().getProfileData());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return info;
        }
    }

    /** The signed-in user, or null after failing the callback. */
    private FirebaseUser signedIn(SDKCallback callback)
    {
        FirebaseUser user = m_auth.getCurrentUser();
        if (user == null) {
            // The two-argument getErrorInfo, so the subcode is "0" and the text becomes the
            // message.
            callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, "No user is signed in."));
        }
        return user;
    }

    /** On success the callback gets user's info (the signed-in user's when user is null). */
    private <T> void answer(Task<T> task, final FirebaseUser user, final SDKCallback callback)
    {
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                if (task.isSuccessful()) {
                    // With a null user the current user is read now, after the sign-in has
                    // switched it, so the answer describes the user just signed in.
                    callback.onSuccess(userInfo(user != null ? user : m_auth.getCurrentUser()));
                    return;
                }
                Exception e = task.getException();
                HandonLog.e(LOG_TAG, "Firebase Auth failed: " + e);
                if (e instanceof FirebaseAuthException) {
                    // The Auth error code becomes the subcode, e.g. ERROR_EMAIL_ALREADY_IN_USE
                    // with Firebase's message under ERROR_FIREBASE_LOGIN's code.
                    callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, ((FirebaseAuthException) e).getErrorCode(), e.getMessage()));
                } else {
                    // Network and other failures that are not Auth refusals carry no error code,
                    // so the exception's text becomes the message under subcode "0".
                    callback.onFail(HandonSDK.getErrorInfo(HandonSDK.ERROR_FIREBASE_LOGIN, String.valueOf(e)));
                }
            }
        });
    }

    private static String userInfo(FirebaseUser user)
    {
        JSONObject jsonObject = new JSONObject();
        if (user == null) {
            // With no user the answer is the empty object, sent as {}.
            return jsonObject.toString();
        }
        try {
            JSONArray providers = new JSONArray();
            for (UserInfo info : user.getProviderData()) {
                providers.put(info.getProviderId());
            }
            jsonObject.put("uid", user.getUid());
            // org.json's put with a null value removes the key, so an email, name or photo the
            // user lacks leaves its key out instead of writing null.
            jsonObject.put("email", user.getEmail());
            jsonObject.put("displayName", user.getDisplayName());
            jsonObject.put("photoUrl", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
            jsonObject.put("isAnonymous", user.isAnonymous());
            jsonObject.put("providers", providers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
