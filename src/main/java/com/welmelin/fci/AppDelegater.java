/*
 * Bridges the game activity's lifecycle to the River SDK and sets up account and cloud services at
 * startup. onCreate must run first. It builds the shared static SDK objects, registers the init
 * and switch-account callbacks and sets up the purchase channel. Until it runs, every lifecycle
 * method returns early because riverSDKApi is null. A switch-account event goes from the SDK
 * callback onto the UI thread, is flattened into a JSON string and is sent to the Unity object's
 * OnLogout method, while the static getters hand the SDK and cloud objects to other code in the
 * process.
 */
package com.welmelin.fci;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmelin.fci.qcloud.QCloudSDKApi;
import com.welmelin.fci.ujoy.IAPUjoy;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDelegater extends IAppDelegater {
    private Activity mActivity;
    /**
     * Static so that getRiverSDKApi can reach it without an instance; it stays null until onCreate
     * runs, and a second onCreate replaces it.
     */
    private static RiverSDKApi riverSDKApi;
    private static QCloudSDKApi qCloudSDKApi;

    public static RiverSDKApi getRiverSDKApi() {
        return riverSDKApi;
    }

    @Override
    public void onCreate(Context pActivity) {
      // Throws ClassCastException unless the context is an Activity; MainActivity passes itself.
      mActivity = (Activity)pActivity;
      riverSDKApi = new RiverSDKApi("global");
      riverSDKApi.sqSDKInit(mActivity, new SDKCallback() {
          @Override
          public void onResult(int statusCode, Map<String, String> params) {
              String msg = "----------sqSDKInit-------------";
              // The init result is only logged: statusCode is ignored and any missing key prints
              // as null.
              msg = msg + params.get("packageName") + "  :" + params.get("gid")+ "  :" + params.get("pid")+ " :"+ params.get("ptCode") + " :" + params.get("device");
              Log.d("UJOY", msg);
          }
      });

      riverSDKApi.onCreate(mActivity);
      mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
                  @Override
                  public void onResult(final int statusCode, final Map<String, String> params) {
                      Log.d("UJOY", "sqSDKLogout sqSDKSetSwitchAccountCallback: callback to java layer:" + statusCode);

                      mActivity.runOnUiThread(new Runnable() {
                          @Override public void run() {
                              JSONObject res = new JSONObject();
                              try {
                                  // Params are copied in after these two keys, so an SDK param
                                  // named error or logoutType overwrites them; with statusCode 0
                                  // and params {uid=42} the message is
                                  // {"error":0,"logoutType":"SwitchAccount","uid":"42"}.
                                  res.put("error", statusCode);
                                  res.put("logoutType", "SwitchAccount");
                              } catch (JSONException e) {
                                  e.printStackTrace();
                              }
                              for (String param : params.keySet()) {
                                 try {
                                    res.put(param, params.get(param));
                                 } catch (Exception e) {
                                    e.printStackTrace();
                                 }
                              }
                              UnityPlayer.UnitySendMessage("(Singleton)_NativeInterface", "OnLogout", res.toString());
                          }
                      });
                  }
              });
          }
      });

      IAPUjoy.Setup();

      // Built from four string resources; getQCloudSDKApi returns null until this line has run.
      qCloudSDKApi = new QCloudSDKApi(
              mActivity,
              pActivity.getString(R.string.QCloud_AppId),
              pActivity.getString(R.string.QCloud_Region),
              pActivity.getString(R.string.QCloud_SecretId),
              pActivity.getString(R.string.QCloud_SecretKey)
      );
    }

    @Override
    public void onRestart() {
        // Guards against lifecycle calls that arrive before onCreate has created the SDK; the same
        // check repeats in each forwarder below.
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onRestart(mActivity);
    }

    @Override
    public void onResume() {
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onResume(mActivity);
    }

    @Override
    public void onPause() {
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onPause(mActivity);
    }

    @Override
    public void onStart() {
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onStart(mActivity);
    }

    @Override
    public void onStop() {
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onStop(mActivity);
    }

    @Override
    public void onDestroy() {
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onDestroy(mActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == riverSDKApi) {
            return;
        }
        riverSDKApi.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * Returning false tells MainActivity to run its default back handling.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public static QCloudSDKApi getQCloudSDKApi() {
        return qCloudSDKApi;
    }
}
