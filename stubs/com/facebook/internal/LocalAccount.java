// Stand-in for the Facebook account behind the SDK: one local account per device and app, whose
// user id is derived from the device id and package name, and whose tokens are numbered.
package com.facebook.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LocalAccount {
    private static final String PREFS = "com.facebook.standin.account";
    private static final BigInteger ID_BASE = BigInteger.TEN.pow(15);

    private LocalAccount() {
    }

    /** A 16-digit numeric user id, the same on every call for this device and app. */
    public static String userId(Context context) {
        return new BigInteger(1, sha256(seed(context))).mod(ID_BASE).add(ID_BASE).toString();
    }

    public static String firstName() {
        return "Player";
    }

    /** The last four digits of the id tell stand-in accounts apart. */
    public static String lastName(String userId) {
        return userId.substring(userId.length() - 4);
    }

    public static String name(String userId) {
        return firstName() + " " + lastName(userId);
    }

    /**
     * A new token for the account: "fb.<user id>.<nonce>", the nonce hashed from the device and a
     * counter that grows with every token issued.
     */
    public static String issueToken(Context context, String userId) {
        long serial = nextSerial(context, "token");
        String nonce = String.format("%064x", new BigInteger(1, sha256(seed(context) + "|token|" + serial)));
        return "fb." + userId + "." + nonce.substring(0, 32);
    }

    /** The next value of a per-app counter (1, 2, ...), kept in SharedPreferences. */
    public static synchronized long nextSerial(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long next = prefs.getLong(name, 0) + 1;
        prefs.edit().putLong(name, next).apply();
        return next;
    }

    private static String seed(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId + "|" + context.getPackageName();
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
