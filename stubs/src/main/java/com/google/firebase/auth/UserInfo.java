/* Stand-in for Firebase Auth's per-provider user data (com.google.firebase.auth.UserInfo). */
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
