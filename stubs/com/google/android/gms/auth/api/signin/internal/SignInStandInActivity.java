// Stand-in for the Google sign-in screen: signs the device's stand-in account in at once and
// returns it as the activity result. The account id is derived from the device id and package
// name; each sign-in issues a new ID token "gid.<id>.<nonce>" and auth code "gac.<id>.<nonce>",
// the nonce hashed from the device and a counter.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignInStandInActivity extends Activity {
    private static final String PREFS = "com.google.android.gms.standin.account";
    private static final BigInteger ID_BASE = BigInteger.TEN.pow(20);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String seed = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + getPackageName();
        String id = new BigInteger(1, sha256(seed)).mod(ID_BASE).add(ID_BASE).toString();
        String nonce = String.format("%064x", new BigInteger(1, sha256(seed + "|signin|" + nextSerial())))
                .substring(0, 32);

        Intent data = new Intent();
        data.putExtra(GoogleSignInApiImpl.EXTRA_ACCOUNT_ID, id);
        data.putExtra(GoogleSignInApiImpl.EXTRA_ACCOUNT_NAME, "Player " + id.substring(id.length() - 4));
        if (request.getBooleanExtra(GoogleSignInApiImpl.EXTRA_EMAIL_REQUESTED, false)) {
            data.putExtra(GoogleSignInApiImpl.EXTRA_ACCOUNT_EMAIL, "player" + id + "@example.com");
        }
        if (request.getStringExtra(GoogleSignInApiImpl.EXTRA_ID_TOKEN_CLIENT) != null) {
            data.putExtra(GoogleSignInApiImpl.EXTRA_ID_TOKEN, "gid." + id + "." + nonce);
        }
        if (request.getStringExtra(GoogleSignInApiImpl.EXTRA_SERVER_CLIENT) != null) {
            data.putExtra(GoogleSignInApiImpl.EXTRA_AUTH_CODE, "gac." + id + "." + nonce);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private synchronized long nextSerial() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        long next = prefs.getLong("sign_in", 0) + 1;
        prefs.edit().putLong("sign_in", next).apply();
        return next;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
