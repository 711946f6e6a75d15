/*
 * Stand-in for Firebase Auth's user (com.google.firebase.auth.FirebaseUser): an account of the
 * in-memory FirebaseAuth, with its profile, password and linked providers. Its calls change that
 * account and answer with complete real Tasks, refusing as the service would.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString();
    private String email;
    private String displayName;
    private Uri photoUrl;
    String password;
    /** Linked providers: provider id to the credential's account (the e-mail for "password"). */
    private final Map<String, String> providers = new LinkedHashMap<>();

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        if (email != null) {
            this.email = email;
            providers.put("password", email);
            auth.byEmail.put(email, this);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAnonymous() {
        return providers.isEmpty();
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> list = new ArrayList<>();
        for (final String id : providers.keySet()) {
            list.add(() -> id);
        }
        return list;
    }

    public Task<Void> delete() {
        auth.byEmail.values().remove(this);
        auth.byCredential.values().removeIf(user -> user == this);
        if (auth.currentUser == this) {
            auth.currentUser = null;
        }
        return Tasks.forResult(null);
    }

    /**
     * An e-mail credential here records only the provider, without setting the user's e-mail or
     * password as Firebase does.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (credential.id == null || credential.id.isEmpty()) {
            return FirebaseAuth.refuse("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.");
        }
        if (providers.containsKey(credential.provider)) {
            return FirebaseAuth.refuse("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
        }
        String key = credential.provider + ":" + credential.id;
        if (auth.byCredential.containsKey(key)) {
            return FirebaseAuth.refuse("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
        }
        providers.put(credential.provider, credential.id);
        auth.byCredential.put(key, this);
        return Tasks.forResult(() -> this);
    }

    public Task<AuthResult> unlink(String provider) {
        String id = providers.remove(provider);
        if (id == null) {
            return FirebaseAuth.refuse("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
        }
        auth.byCredential.remove(provider + ":" + id);
        return Tasks.forResult(() -> this);
    }

    public Task<Void> sendEmailVerification() {
        auth.mail(email, "verifyEmail", FirebaseAuth.ACTION_URL);
        return Tasks.forResult(null);
    }

    /**
     * Only e-mail credentials can pass, unlike Firebase, which reauthenticates with any provider's
     * credential.
     */
    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            if (auth.account(credential.id, credential.password) != this) {
                return FirebaseAuth.refuse("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the signed-in user.");
            }
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * Both fields are overwritten, so one the request left unset is cleared, unlike Firebase,
     * which changes only the fields set.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        if (auth.byEmail.containsKey(newEmail)) {
            return FirebaseAuth.refuse("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        auth.byEmail.remove(email);
        email = newEmail;
        auth.byEmail.put(email, this);
        if (providers.containsKey("password")) {
            providers.put("password", email);
        }
        return Tasks.forResult(null);
    }

    /**
     * Any value is taken, unlike Firebase, which refuses weak passwords and may require a recent
     * sign-in.
     */
    public Task<Void> updatePassword(String password) {
        this.password = password;
        return Tasks.forResult(null);
    }
}
