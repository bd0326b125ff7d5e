// Stand-in for the Facebook SDK's LoginManager: starts the stand-in login screen for a result and
// turns that result into the current AccessToken and a LoginResult for the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    /** The request code of the login screen; CallbackManager routes its result by it. */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * Casts straight to CallbackManagerImpl, so any other CallbackManager fails with
     * ClassCastException, where the SDK throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
                return true;
            }
        });
    }

    /**
     * The result comes back to the activity's onActivityResult with REQUEST_CODE, and reaches the
     * callback once that is passed to CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginStandInActivity.class);
        intent.putStringArrayListExtra(FacebookLoginStandInActivity.EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        intent.putExtra(FacebookLoginStandInActivity.EXTRA_BEHAVIOR, loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only clears the token, where the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra(FacebookLoginStandInActivity.EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("Unexpected login result " + resultCode));
            return;
        }
        String userId = data.getStringExtra(FacebookLoginStandInActivity.EXTRA_USER_ID);
        // Permissions granted earlier to the same user stay granted.
        Set<String> granted = new HashSet<>(
                data.getStringArrayListExtra(FacebookLoginStandInActivity.EXTRA_PERMISSIONS));
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null && userId.equals(previous.getUserId())) {
            granted.addAll(previous.getPermissions());
        }
        AccessTokenSource source = LoginBehavior.WEB_VIEW_ONLY.name().equals(
                data.getStringExtra(FacebookLoginStandInActivity.EXTRA_BEHAVIOR))
                ? AccessTokenSource.WEB_VIEW : AccessTokenSource.FACEBOOK_APPLICATION_WEB;
        Date expires = new Date(data.getLongExtra(FacebookLoginStandInActivity.EXTRA_EXPIRES, 0));
        // Declined permissions are always empty here, and the data-access expiry equals the token
        // expiry, where the SDK takes both from the login response.
        AccessToken token = new AccessToken(data.getStringExtra(FacebookLoginStandInActivity.EXTRA_TOKEN),
                FacebookSdk.getApplicationId(), userId, granted, null, source, expires, new Date(), expires);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
