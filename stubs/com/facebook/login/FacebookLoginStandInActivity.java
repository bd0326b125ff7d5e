// Stand-in for the Facebook login screen: signs the device's stand-in account in at once and
// returns a new token for the requested permissions as the activity result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.LocalAccount;

import java.util.ArrayList;

public class FacebookLoginStandInActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    static final String EXTRA_BEHAVIOR = "com.facebook.login.behavior";
    static final String EXTRA_TOKEN = "com.facebook.login.token";
    static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    static final String EXTRA_EXPIRES = "com.facebook.login.expires";

    /** Tokens last 60 days, as long-lived user tokens do. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
        String userId = LocalAccount.userId(this);

        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, userId);
        data.putExtra(EXTRA_TOKEN, LocalAccount.issueToken(this, userId));
        data.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : permissions);
        data.putExtra(EXTRA_BEHAVIOR, request.getStringExtra(EXTRA_BEHAVIOR));
        setResult(RESULT_OK, data);
        finish();
    }
}
