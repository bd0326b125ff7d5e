// Stand-in for Google Play services' GoogleSignInAccount: the signed-in stand-in account and the
// ID token / server auth code issued for it.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String displayName, String email, String idToken,
                               String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null unless the email was asked for. */
    public String getEmail() {
        return email;
    }

    /** Null unless an ID token was asked for. */
    public String getIdToken() {
        return idToken;
    }

    /** Null unless a server auth code was asked for. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** Names the account only, never its token or code. */
    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", displayName=" + displayName + "}";
    }
}
