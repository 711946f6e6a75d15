/* Stand-in for Firebase Auth's e-mail provider (com.google.firebase.auth.EmailAuthProvider). */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password", email, password);
    }
}
