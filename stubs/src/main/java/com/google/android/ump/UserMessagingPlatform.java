/*
 * Stand-in for the User Messaging Platform's entry point (com.google.android.ump
 * .UserMessagingPlatform), the consent service of the ads SDK, which can't be had here. Consent is
 * not required here, so no consent form is ever required: the listener hears, later on the main
 * thread, that there was none (a null error).
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
