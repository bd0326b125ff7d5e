/*
 * Hosts the Google sign-in client for a single request. It reads the server client ID and request
 * code extras, builds a GoogleLoginApi, connects it in onStart and disconnects it in onStop. Once
 * connected it runs sign-in or sign-out according to the request code. Sign-in results and
 * connection failures are handed to GoogleLoginApi, which sets this activity's result and finishes
 * it so GPLoginProxy receives the outcome.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleActivity extends FragmentActivity
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public static final String TAG = GoogleActivity.class.getSimpleName();
    public final static int REQUEST_GOOGLE_SIGNIN = 80000;
    public final static int REQUEST_GOOGLE_SIGNOUT = 80001;
    public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";
    public static final String REQUEST_CODE = "REQUEST_CODE";

    private GoogleLoginApi googleLoginApi = null;
    private AtomicBoolean resolveStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.i(TAG, "onCreate");
        //hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FixOrientationUtil.FixOrientionBug(this);
        super.onCreate(savedInstanceState);
        // Must exist before onStart connects, since onConnected dereferences it.
        resolveStatus = new AtomicBoolean(false);

        String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
        googleLoginApi = new GoogleLoginApi();
        // If Google Play services are unavailable, this call finishes the activity with the error
        // result and leaves the client unset, so the lifecycle calls below do nothing.
        googleLoginApi.initGoogleApi(this, serverClientId, this, this);
    }

    @Override
    protected void onStart() {
        LogHelper.i(TAG, "onStart");
        super.onStart();
        if (null != googleLoginApi) {
            googleLoginApi.connectService();
        }
    }

    @Override
    protected void onStop() {
        LogHelper.i(TAG, "onStop");
        super.onStop();
        if (null != googleLoginApi) {
            // Because of this disconnect, a later onStart, such as after the sign-in screen
            // launched from here closes, connects again and onConnected fires a second time.
            googleLoginApi.disConnectServices();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.i(TAG, "onDestroy");
        super.onDestroy();
        if (null != googleLoginApi) {
            googleLoginApi.onDestory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (null != googleLoginApi) {
            googleLoginApi.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only handle the first successful connection
        if (resolveStatus.compareAndSet(false, true)) {
            if (null != googleLoginApi) {
                // A missing extra falls back to sign-in.
                int requestCode = getIntent().getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
                if (requestCode == REQUEST_GOOGLE_SIGNIN) {
                    googleLoginApi.auth(this);
                } else if (requestCode == REQUEST_GOOGLE_SIGNOUT) {
                    googleLoginApi.logout(this);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (null != googleLoginApi) {
            // The suspension cause is passed as the code with no ConnectionResult, which
            // GoogleLoginApi treats as a failure that finishes this activity.
            googleLoginApi.onConnectionFailed(this, cause, null);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogHelper.i(TAG, "onConnectionFailed");
        if (null != googleLoginApi) {
            googleLoginApi.onConnectionFailed(this, connectionResult.getErrorCode(), connectionResult);
        }
    }
}
