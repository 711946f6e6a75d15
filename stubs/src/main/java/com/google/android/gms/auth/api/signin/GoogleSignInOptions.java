/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth, not served here): what a
 * sign-in asks for - an id token for a web client id, the e-mail address, or Play Games.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, false, true);

    final String serverClientId;
    final boolean email;
    final boolean games;

    private GoogleSignInOptions(String serverClientId, boolean email, boolean games) {
        this.serverClientId = serverClientId;
        this.email = email;
        this.games = games;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean email;
        private final boolean games;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            email = options.email;
            games = options.games;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, email, games);
        }
    }
}
