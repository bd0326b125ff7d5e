// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (ID token,
// server auth code, email). The stand-in account grants every scope, so scopes are not kept.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private final String idTokenClientId;
    private final String serverClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(Builder builder) {
        this.idTokenClientId = builder.idTokenClientId;
        this.serverClientId = builder.serverClientId;
        this.emailRequested = builder.emailRequested;
    }

    /** The client the ID token is for, or null when none is asked for. */
    public String getIdTokenClientId() {
        return idTokenClientId;
    }

    /** The client the server auth code is for, or null when none is asked for. */
    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private boolean emailRequested;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            this.idTokenClientId = options.idTokenClientId;
            this.serverClientId = options.serverClientId;
            this.emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
