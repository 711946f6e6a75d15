/*
 * Stand-in for Firebase's app object (com.google.firebase.FirebaseApp), which the real library
 * sets up from the app's configuration. Here each initializeApp call starts a fresh app, as a new
 * process would, and the sign-in service's state (FirebaseAuth) belongs to that app.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp();
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }
}
