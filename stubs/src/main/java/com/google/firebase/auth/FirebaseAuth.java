/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), the sign-in service. It
 * keeps the accounts in memory for the current FirebaseApp: accounts by e-mail with passwords,
 * anonymous accounts, the provider credentials linked to each, and the signed-in user. It refuses
 * a used e-mail, a wrong password, an unknown account and a credential already linked elsewhere.
 * Answers are real Tasks, already complete. Mails are not sent: the last link mailed to each
 * address is kept for getMailedLink, for a test to play the mail app.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    static final String ACTION_URL = "https://localhost/auth/action";
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    final Map<String, FirebaseUser> byEmail = new HashMap<>();
    final Map<String, FirebaseUser> byCredential = new HashMap<>();
    private final Map<String, String> signInCodes = new HashMap<>();
    private final Map<String, String> mailed = new HashMap<>();
    FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /** Test hook: the last link "mailed" to this address, or null. */
    public String getMailedLink(String email) {
        return mailed.get(email);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(this, null);
        }
        return signedIn(currentUser);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (byEmail.containsKey(email)) {
            return refuse("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(this, email);
        user.password = password;
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            return signedIn(account(email, password));
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!byEmail.containsKey(email)) {
            return refuse("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        }
        mail(email, "resetPassword", ACTION_URL);
        return Tasks.forResult(null);
    }

    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        if (!settings.handleCodeInApp) {
            throw new IllegalArgumentException("handleCodeInApp must be true for e-mail link sign-in.");
        }
        signInCodes.put(mail(email, "signIn", settings.url), email);
        return Tasks.forResult(null);
    }

    public boolean isSignInWithEmailLink(String link) {
        Uri uri = Uri.parse(link);
        return "signIn".equals(uri.getQueryParameter("mode")) && uri.getQueryParameter("oobCode") != null;
    }

    /** A link works once; it signs in the account of its address, made without password if new. */
    public Task<AuthResult> signInWithEmailLink(String email, String link) {
        String code = Uri.parse(link).getQueryParameter("oobCode");
        String sentTo = signInCodes.get(code);
        if (sentTo == null) {
            return refuse("ERROR_INVALID_ACTION_CODE", "The action code is invalid or has already been used.");
        }
        if (!sentTo.equals(email)) {
            return refuse("ERROR_INVALID_EMAIL", "The email does not match the address the link was sent to.");
        }
        signInCodes.remove(code);
        FirebaseUser user = byEmail.get(email);
        return signedIn(user != null ? user : new FirebaseUser(this, email));
    }

    String mail(String email, String mode, String url) {
        String code = UUID.randomUUID().toString();
        mailed.put(email, Uri.parse(url).buildUpon().appendQueryParameter("mode", mode)
                .appendQueryParameter("oobCode", code).build().toString());
        return code;
    }

    FirebaseUser account(String email, String password) throws FirebaseAuthException {
        FirebaseUser user = byEmail.get(email);
        if (user == null) {
            throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return user;
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    static <T> Task<T> refuse(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }
}
