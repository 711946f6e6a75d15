package com.dortalin.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dortalin.HandonLog;
import com.dortalin.HandonSDK;
import com.dortalin.SDKCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in over the Google Sign-In API. Both sign-ins run through the main activity: the
 * account picker's result comes back through HandonSDK.onActivityResult.
 */
public class HandonGoogle
{
    private static final String LOG_TAG = "HandonSDK google";

    private GoogleSignInClient m_signInClient;
    private SDKCallback m_loginCallback;
    private SDKCallback m_playServicesCallback;

    /**
     * Builds the options (id token for the web client id, e-mail) and the client. False for a
     * blank web client id.
     */
    public boolean init(String webClientID)
    {
        if(webClientID == null || webClientID.trim().isEmpty())
        {
            HandonLog.e(LOG_TAG, "web client id is empty");
            return false;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientID)
                .requestEmail()
                .build();

        m_signInClient = GoogleSignIn.getClient(HandonSDK.instance().getMainActivity(), gso);
        return true;
    }

    /**
     * Opens the account picker; onActivityResult answers the callback.
     */
    public void login(SDKCallback callback)
    {
        m_loginCallback = callback;

        Intent signInIntent = m_signInClient.getSignInIntent();
        HandonSDK.instance().getMainActivity().startActivityForResult(signInIntent, HandonSDK.RC_GOOGLE_SIGN_IN);
    }

    /**
     * The signed-in account as {"id","email","displayName","photoUrl","idToken"}; empty when
     * nobody is signed in. Values the account lacks are left out.
     */
    public JSONObject getProfileData()
    {
        JSONObject jsonObject = new JSONObject();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(HandonSDK.instance().getContext());
        if(account == null)
        {
            return jsonObject;
        }

        try {
            Uri photoUrl = account.getPhotoUrl();

            jsonObject.put("id", account.getId());
            jsonObject.put("email", account.getEmail());
            jsonObject.put("displayName", account.getDisplayName());
            jsonObject.put("photoUrl", photoUrl != null ? photoUrl.toString() : null);
            jsonObject.put("idToken", account.getIdToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void logout()
    {
        m_signInClient.signOut();
    }

    /**
     * Signs in to Play Games silently; when that fails, opens the account picker with the games
     * options under RC_GOOGLE_PLAYSERVICES_SIGN_IN.
     */
    public void loginPlayServices(final SDKCallback callback)
    {
        final Activity activity = HandonSDK.instance().getMainActivity();
        final GoogleSignInClient gamesClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        gamesClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if(task.isSuccessful())
                {
                    HandonLog.d(LOG_TAG, "play services silent sign-in success");
                    callback.onSuccess(getProfileData().toString());
                }
                else
                {
                    HandonLog.d(LOG_TAG, "play services silent sign-in failed: " + task.getException());
                    m_playServicesCallback = callback;
                    activity.startActivityForResult(gamesClient.getSignInIntent(), HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN);
                }
            }
        });
    }

    /**
     * Reads the account from the picker's result for either sign-in and answers its callback.
     * Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == HandonSDK.RC_GOOGLE_SIGN_IN)
        {
            answer(data, m_loginCallback, HandonSDK.ERROR_GOOGLE_LOGIN);
            m_loginCallback = null;
        }
        else if(requestCode == HandonSDK.RC_GOOGLE_PLAYSERVICES_SIGN_IN)
        {
            answer(data, m_playServicesCallback, HandonSDK.ERROR_GOOGLE_PLAYSERVICESLOGIN);
            m_playServicesCallback = null;
        }
    }

    private void answer(Intent data, SDKCallback callback, String errorCode)
    {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            task.getResult(ApiException.class);
            HandonLog.d(LOG_TAG, "google sign-in success");
            callback.onSuccess(getProfileData().toString());
        } catch (ApiException e) {
            HandonLog.d(LOG_TAG, "google sign-in failed: " + e.getStatusCode());
            callback.onFail(HandonSDK.getErrorInfo(errorCode, String.valueOf(e.getStatusCode()), e.getMessage()));
        }
    }
}
