// Stand-in for Google Play services' sign-in API: the sign-in Intent opens SignInStandInActivity,
// whose result Intent carries the stand-in account back.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Instead of Google's account picker, the sign-in Intent opens SignInStandInActivity, carrying the
 * ID token client, server client and email flag as extras.
 */
public final class GoogleSignInApiImpl implements GoogleSignInApi {
    /** The status of a sign-in whose result holds no account (the player backed out). */
    public static final int SIGN_IN_CANCELLED = 12501;

    static final String EXTRA_ID_TOKEN_CLIENT = "signin.idTokenClientId";
    static final String EXTRA_SERVER_CLIENT = "signin.serverClientId";
    static final String EXTRA_EMAIL_REQUESTED = "signin.emailRequested";
    static final String EXTRA_ACCOUNT_ID = "signin.account.id";
    static final String EXTRA_ACCOUNT_NAME = "signin.account.displayName";
    static final String EXTRA_ACCOUNT_EMAIL = "signin.account.email";
    static final String EXTRA_ID_TOKEN = "signin.account.idToken";
    static final String EXTRA_AUTH_CODE = "signin.account.serverAuthCode";

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        Intent intent = new Intent(client.getContext(), SignInStandInActivity.class);
        intent.putExtra(EXTRA_ID_TOKEN_CLIENT, options.getIdTokenClientId());
        intent.putExtra(EXTRA_SERVER_CLIENT, options.getServerClientId());
        intent.putExtra(EXTRA_EMAIL_REQUESTED, options.isEmailRequested());
        return intent;
    }

    /**
     * Unlike Play services, which signs the account out, this only reports SUCCESS or
     * API_NOT_CONNECTED from the client's connection state and clears nothing.
     */
    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(client.isConnected()
                ? CommonStatusCodes.SUCCESS : CommonStatusCodes.API_NOT_CONNECTED));
    }

    /** Null for a null Intent, as the real API answers. */
    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_ACCOUNT_NAME), data.getStringExtra(EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_AUTH_CODE));
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }
}
