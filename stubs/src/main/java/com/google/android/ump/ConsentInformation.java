/*
 * Stand-in for the User Messaging Platform's consent state (com.google.android.ump
 * .ConsentInformation), the consent service of the ads SDK, which can't be had here. The state is
 * kept per app in SharedPreferences. An update answers later, on the main thread; consent is not
 * required here, so a finished update stores NOT_REQUIRED and from then on ads may be requested.
 * canRequestAds() reads only what an earlier finished update stored.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final int UNKNOWN = 0;
    private static final int NOT_REQUIRED = 1;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            preferences.edit().putInt("consent_status", NOT_REQUIRED).commit();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return preferences.getInt("consent_status", UNKNOWN) == NOT_REQUIRED;
    }
}
