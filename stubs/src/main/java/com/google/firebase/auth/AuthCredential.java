/*
 * Stand-in for Firebase Auth's credential (com.google.firebase.auth.AuthCredential): the
 * provider's id, the account it names (a token, or an e-mail address) and, for e-mail, the
 * password.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String id;
    final String password;

    AuthCredential(String provider, String id, String password) {
        this.provider = provider;
        this.id = id;
        this.password = password;
    }

    public String getProvider() {
        return provider;
    }
}
