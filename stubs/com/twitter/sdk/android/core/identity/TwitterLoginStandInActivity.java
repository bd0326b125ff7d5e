// Stand-in for the Twitter authorization screen: authorizes the device's stand-in user at once and
// returns it as the activity result. The user id is derived from the device id and package name;
// each authorization issues a new token "<user id>-<nonce>" and secret, hashed from the device,
// the consumer key and a counter.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TwitterLoginStandInActivity extends Activity {
    static final String EXTRA_CONSUMER_KEY = "tw.consumer_key";
    static final String EXTRA_USER_ID = "tw.user_id";
    static final String EXTRA_SCREEN_NAME = "tw.screen_name";
    static final String EXTRA_TOKEN = "tw.token";
    static final String EXTRA_SECRET = "tw.secret";

    private static final String PREFS = "com.twitter.sdk.android.core.standin.account";
    private static final BigInteger ID_BASE = BigInteger.TEN.pow(17);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String seed = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + getPackageName();
        long userId = new BigInteger(1, sha256(seed)).mod(ID_BASE).add(ID_BASE).longValue();
        String nonce = String.format("%064x", new BigInteger(1, sha256(seed + "|"
                + getIntent().getStringExtra(EXTRA_CONSUMER_KEY) + "|" + nextSerial())));

        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, userId);
        data.putExtra(EXTRA_SCREEN_NAME, "player_" + (userId % 10000));
        data.putExtra(EXTRA_TOKEN, userId + "-" + nonce.substring(0, 32));
        data.putExtra(EXTRA_SECRET, nonce.substring(32));
        setResult(RESULT_OK, data);
        finish();
    }

    private synchronized long nextSerial() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        long next = prefs.getLong("authorize", 0) + 1;
        prefs.edit().putLong("authorize", next).apply();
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
