/*
 * Stand-in for Firebase Auth's refusal (com.google.firebase.auth.FirebaseAuthException): an
 * error code such as "ERROR_WRONG_PASSWORD" and a message.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
