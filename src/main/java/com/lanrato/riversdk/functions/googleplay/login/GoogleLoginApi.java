/*
 * Wraps a GoogleApiClient configured for Google sign-in and turns each outcome into a result on
 * the hosting activity. initGoogleApi must run first and builds the client. connectService and
 * disConnectServices follow the host's lifecycle, and auth and logout act only while the client is
 * connected. Sign-in launches the platform sign-in screen, whose result comes back through
 * onActivityResult, while sign-out completes through an asynchronous callback. The finishing paths
 * set RESULT_SUCCESS, RESULT_FAILED or RESULT_ERROR with authCode, idToken, code or msg extras and
 * then finish the activity.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLoginApi {
    public static final String TAG = "GoogleLoginApi";

    /**
     * Activity result codes that GPLoginProxy switches on to pick success, failure or error
     * handling.
     */
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_FAILED = 30002;
    public static final int RESULT_ERROR = 30004;

    /**
     * Request code for the sign-in screen; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int RC_GET_AUTH_CODE = 9003;
    public static final int REQ_CONNECT_SERVICE = 55332;

    private GoogleApiClient googleApiClient;
    /**
     * Set when the sign-in screen is launched and cleared when its result arrives, so a repeated
     * auth call cannot open a second screen.
     */
    private boolean isRequesting = false;
    private AtomicBoolean resolveStatus;

    public boolean isGooglePlayServicesAvailable(FragmentActivity activity) {
        GoogleApiAvailability gaAvailability = GoogleApiAvailability.getInstance();
        int result = gaAvailability.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve by installing or updating the services.
        return result == ConnectionResult.SUCCESS ? true : false;
    }

    public void initGoogleApi(FragmentActivity activity, String serverClientId, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        //Verify that Google Play services is available
        if (!isGooglePlayServicesAvailable(activity)) {
            // The client stays null after this return, so connecting, auth and logout all do
            // nothing and this error result is the outcome.
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }


        LogHelper.d(TAG, "initGoogleApi serverClientId = " + serverClientId);

        //init google api and signIn config
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .build();

        // Both the server auth code and the ID token are requested with the same server client ID,
        // along with profile scope and email. Connection events go to the callbacks passed in,
        // which GoogleActivity supplies as itself.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    public void auth(FragmentActivity activity) {
        //There may be multiple requests at the same time. Only one request is executed
        if (!isRequesting) {
            // If the client is not yet connected, the call does nothing and the flag stays clear,
            // so a later call after onConnected can still start sign-in.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                isRequesting = true;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                activity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
            }
        }
    }

    public void logout(final FragmentActivity activity) {
        LogHelper.d(TAG, "logout");
        // Sign-out only starts on a connected client; its result arrives later on the callback,
        // which ends the activity.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            //Sign out the current Google account
            ResultCallback<Status> callback = new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    handleLogoutResult(activity, status);
                }
            };
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(callback);
        }
    }

    private void handleLogoutResult(FragmentActivity activity, Status status) {
        if (status != null) {
            if (status.isSuccess()) {
                Intent intent = new Intent();
                int code = status.getStatusCode();
                // The message falls back to the library's name for the status code when the status
                // carries no message of its own.
                String statusMessage = CommonStatusCodes.getStatusCodeString(status.getStatusCode());

                if (!TextUtils.isEmpty(status.getStatusMessage())) {
                    statusMessage = status.getStatusMessage();
                }
                // The code is sent as a string, so a status code of 0 is put as "0"; GPLoginProxy
                // copies these extras unchanged into the logout bundle.
                intent.putExtra("code", String.valueOf(code));
                intent.putExtra("msg", statusMessage);
                activity.setResult(RESULT_SUCCESS, intent);
            } else {
                Intent intent = new Intent();
                int code = status.getStatusCode();
                intent.putExtra("code", String.valueOf(code));

                String msg = CommonStatusCodes.getStatusCodeString(code);
                if (!TextUtils.isEmpty(status.getStatusMessage()) ) {
                    msg = status.getStatusMessage();
                }
                intent.putExtra("msg", msg);
                activity.setResult(RESULT_FAILED, intent);
            }
        } else {
            // A null status yields an error result with no extras.
            activity.setResult(RESULT_ERROR);
        }
        activity.finish();
    }

    /**
     * Connect to the service, called from onStart
     */
    public void connectService() {
        // Skipping when the client is already connected or connecting avoids starting a second
        // connect while one is in progress.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnect from the service, called from onStop
     */
    public void disConnectServices() {
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
    }

    public void onDestory() {
        disConnectServices();
        // Dropping the client after disconnecting makes further connect, auth and logout calls do
        // nothing.
        googleApiClient = null;
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GET_AUTH_CODE) {
            handleActivityResultByLogin(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Invoked by {@link #onActivityResult(FragmentActivity, int, int, Intent)}
     */
    private void handleActivityResultByLogin(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Cleared before any check, so that even an error result lets the next auth call start
        // sign-in.
        isRequesting = false;
        // No intent means there is no sign-in result to parse, so the error path is taken.
        if (null == data) {
            LogHelper.w(TAG, "handleActivityResultByLogin intent data is null!");
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (null == result) {
            LogHelper.w(TAG, "handleActivityResultByLogin GoogleSignInResult is null!");
            activity.setResult(RESULT_ERROR);
            activity.finish();
            return;
        }

        LogHelper.i(TAG, "handleActivityResultByLogin GoogleSignInResult isSuccess = " + result.isSuccess() + "status = " + result.getStatus().toString()
                + " signInAccount = " + result.getSignInAccount());
        if (result.isSuccess()) {
            //Login successful
            handleAuthSuccess(activity, result);
        } else {
            //Login failed
            handleAuthFail(activity, result.getStatus());
        }
    }

    private void handleAuthSuccess(Activity activity, GoogleSignInResult result) {
        GoogleSignInAccount account = result.getSignInAccount();

        // Either value may be null when the account lacks it; both are forwarded as they are.
        String authCode = account.getServerAuthCode();
        String idToken = account.getIdToken();

        // Only whether each value is present is logged, never the value itself.
        LogHelper.d(TAG, "onActivityResult authCode received:" + !TextUtils.isEmpty(authCode));
        LogHelper.d(TAG, "onActivityResult idToken received:" + !TextUtils.isEmpty(idToken));

        Intent intent = new Intent();
        intent.putExtra("authCode", authCode);
        intent.putExtra("idToken", idToken);

        activity.setResult(RESULT_SUCCESS, intent);
        activity.finish();
    }

    private void handleAuthFail(Activity activity, Status status) {
        Intent intent = new Intent();
        // A null status falls back to code 80002 and an empty message, so the message then comes
        // from the library's text for that code.
        int code = status == null ? 80002 : status.getStatusCode();
        intent.putExtra("code", String.valueOf(code));

        String msg = status == null ? "" : status.getStatusMessage();
        if (TextUtils.isEmpty(msg)) {
            msg = CommonStatusCodes.getStatusCodeString(code);
        } else {
            msg = status.getStatusMessage();
        }
        LogHelper.i(TAG, "handleAuthFail msg = " + msg);
        if (status != null) {
            LogHelper.i(TAG, "status "+ "getResolution:" + status.getResolution() + " getStatusCode=" + status.getStatusCode() + " getStatus=" + status.getStatus() + " msg = " + status.getStatusMessage());
        }

        // The library's text for a code outside its own table contains this phrase, as with 80002
        // above. Such text is replaced by the localized login failure message, so callers do not
        // see it.
        msg = msg.contains("unknown status code") ? activity.getString(ResourceUtils.getStringId(activity, "r1_gp_login_fail")) : msg;
        intent.putExtra("msg", msg);

        activity.setResult(RESULT_FAILED, intent);
        activity.finish();
    }

    public void onConnectionFailed(FragmentActivity activity, int cause, ConnectionResult connectionResult) {
        LogHelper.d(TAG, "onConnectionFailed result:" + (connectionResult == null ? "" : connectionResult.toString()));
        if (null == connectionResult) {
            int code = 80006;
            // A null ConnectionResult comes from GoogleActivity's suspension path. Cause 2 is
            // reported as code 10001 and any other cause as 80006, with no msg extra, so
            // GPLoginProxy shows its default connect-failure message.
            if (cause == 2) {
                code = 10001;
            }
            Intent intent = new Intent();
            intent.putExtra("code", String.valueOf(code));

            activity.setResult(RESULT_FAILED, intent);
            activity.finish();
        } else {
            handleConnectFail(activity, connectionResult);
        }
    }

    private void handleConnectFail(Activity activity, ConnectionResult connectionResult) {
        Intent intent = new Intent();
        // GPLoginProxy reads only the msg extra from this intent and reports its own fixed failure
        // code instead of this one.
        intent.putExtra("msg", connectionResult.getErrorMessage());
        intent.putExtra("code", String.valueOf(connectionResult.getErrorCode()));
        activity.setResult(RESULT_FAILED, intent);
        activity.finish();
    }
}
