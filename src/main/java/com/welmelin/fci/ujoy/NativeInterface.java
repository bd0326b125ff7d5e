/*
 * Static entry points called from Unity that forward login, logout, role and level reporting,
 * analytics events, the user center, sharing, language, Facebook Graph "me" requests and cloud
 * uploads to the RiverSDK, AppsFlyer, Facebook and Tencent COS libraries. Most methods first fetch
 * the RiverSDKApi from AppDelegater and Unity's current activity, and do nothing if either is
 * null. Several then post the SDK call onto the Android UI thread. Asynchronous results are
 * flattened into a JSON string and sent back with UnitySendMessage to the GameObject named by
 * unityNativeInterface, using one callback method per operation, such as OnLogin or
 * OnFacebookMeRequest.
 */
package com.welmelin.fci.ujoy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.welmelin.fci.AppDelegater;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface
{
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage in this class; it must
     * match that object's name in the scene exactly, or the messages are not delivered.
     */
    private static final String unityNativeInterface = "(Singleton)_NativeInterface";

    public NativeInterface()
    {
    }

    /**
     * Reports to Unity's OnLogin as JSON, with "error" holding the integer SDK code and every
     * entry of the SDK map copied as a string. "userId" is also duplicated under "uid", so a map
     * {userId: "42"} becomes {"error": code, "uid": "42", "userId": "42"}.
     */
    public static void External_UJOYAutoLogin()
    {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;
        if (riverSDKApi == null || activity == null){
            Log.e("UJOY", "Login checking failed riverSDKApi=" + riverSDKApi + " activity=" + activity);
            return;
        }

        // runOnUiThread makes the SDK call run on the Android main thread, whichever thread
        // invoked this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                riverSDKApi.sqSDKAutoLogin(activity, new SDKCallback() {
                    @Override
                    public void onResult(final int code, final Map<String, String> data) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("error", code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A failed put for one key is logged and skipped, so the remaining keys
                        // are still sent.
                        for(String item:data.keySet()) {
                            try {
                                final String value = data.get(item);
                                if ("userId".equals(item)) {
                                    result.put("uid", value);
                                }
                                result.put(item, value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        UnityPlayer.UnitySendMessage(unityNativeInterface,
                                "OnLogin",
                                result.toString());
                    }
                });
            }
        });

    }

    /**
     * Sends OnLogout JSON containing "error" (the SDK code), "logoutType" fixed to "sqSDKLogout",
     * and then all SDK entries.
     */
    public static void External_UJOYLogout()
    {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;
        if (riverSDKApi == null || activity == null){
            Log.e("UJOY", "Logout checking failed riverSDKApi=" + riverSDKApi + " activity=" + activity);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKLogout(activity, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> data) {
                        Log.d("UJOY", "sqSDKLogout onResult: callback to java layer:" + code);
                        JSONObject result = new JSONObject();
                        try {
                            result.put("error",code);
                            result.put("logoutType","sqSDKLogout");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The SDK entries are written after the fixed fields, so an SDK key named
                        // "error" or "logoutType" replaces that value.
                        Iterator<?> it=data.keySet().iterator();
                        while(it.hasNext()){
                            try {
                                Object key=it.next();
                                result.put((String)key,data.get(key));
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        UnityPlayer.UnitySendMessage(unityNativeInterface, "OnLogout", result.toString());
                    }
                    });
            }
        });
    }

    /**
     * Fire-and-forget: nothing is returned to Unity, and the report is silently dropped when the
     * SDK or activity is missing. The SDK call runs on the caller's thread instead of being posted
     * to the UI thread.
     */
    public static void External_UJOYReportServerCode(String serverId, String roleId, String roleName,
                                               String roleLevel, String roleVipLevel, String serverName)
    {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if(riverSDKApi != null && activity != null){
            /**
             * @param serverId 用户账号对应的游戏角色所在的服务器标识
             * @param roleId   用户账号对应的游戏的角色Id
             * @param roleName 用户账号对应的游戏角色昵称
             */
            riverSDKApi.sqSDKReportServerCode(activity,serverId, roleId, roleName);
        }
    }

    /**
     * Checks for the RiverSDKApi like the other methods, but records the event through AppsFlyer
     * as "af_level_achieved" with the integer under "af_level"; level 12, for example, is tracked
     * as {af_level: 12}.
     */
    public static void External_UJOYReportLevel(int levelAchieved)
    {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if(riverSDKApi != null && activity != null){
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_level", levelAchieved);
            AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", eventValues);
        }
    }

    /**
     * values must be a JSON object, and each value is stored in its string form, so {"gold":100}
     * is tracked as gold -> "100". Malformed JSON prints a stack trace and nothing is tracked.
     */
    public static void External_UJOYTrackEvent(String eventName, String values) {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if (riverSDKApi == null || activity == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(values);
            Map<String, Object> eventValues = new HashMap<>();

            Iterator<String> iterator = jsonObject.keys();
            String key;
            while (iterator.hasNext()){
                key=iterator.next();
                eventValues.put(key,jsonObject.getString(key));
            }
            AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both view callbacks are empty, so Unity gets no notice when the user center is shown or
     * closed.
     */
    public static void External_UJOYPresentUserCenter() {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if(riverSDKApi != null && activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    riverSDKApi.sqSDKPresentUserCenterView(activity, new ShowViewCallback() {
                        @Override
                        public void onViewDismiss() {

                        }

                        @Override
                        public void onViewShow() {

                        }
                    });
                }
            });
        }
    }

    /**
     * The SDK receives achievementId, serverId, roleId, roleLevel and then fileName, which is not
     * the order of this method's parameters. The result goes to Unity's OnKakaoShare as "error"
     * plus every SDK entry, and any SDK key named "error" overwrites the code.
     */
    public static void External_UJOYKakaoShare(String fileName, String achievementId, final String serverId, final String roleId, String roleLevel) {
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if(riverSDKApi != null && activity != null){
            activity.runOnUiThread( new Runnable() { 
                @Override
                public void run() {
                    riverSDKApi.sqSDKKakaoShare(activity,achievementId, serverId, roleId, roleLevel, fileName, new SDKCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> data) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("error",code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Iterator<?> it=data.keySet().iterator();
                            while(it.hasNext()){
                                try {
                                    Object key=it.next();
                                    result.put((String)key,data.get(key));
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            UnityPlayer.UnitySendMessage(unityNativeInterface,
                                    "OnKakaoShare",
                                    result.toString());
                        }
                    });
                }
            });

        }
    }

    /**
     * Follows the same path as the Kakao share, differing only in the SDK method called and the
     * OnFacebookShare callback name.
     */
    public static void External_UJOYFacebookShare(String fileName, String achievementId,  final String serverId, final String roleId, String roleLevel){

        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if(riverSDKApi != null && activity != null){
            activity.runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    riverSDKApi.sqSDKFacebookShare(activity,achievementId, serverId, roleId, roleLevel, fileName, new SDKCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> data) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("error", code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Iterator<?> it=data.keySet().iterator();
                            while(it.hasNext()){
                                try {
                                    Object key=it.next();
                                    result.put((String)key,data.get(key));
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            UnityPlayer.UnitySendMessage(unityNativeInterface,
                                    "OnFacebookShare",
                                    result.toString());
                        }
                });

                }
            });

        }
    }

    /**
     * Every reply goes to OnFacebookMeRequest and echoes the caller's requestId, which lets the
     * Unity side match replies to overlapping requests. The "error" field is "-2" when no Facebook
     * user is logged in and "-1" when parameters cannot be read. Otherwise it is "0" or the Graph
     * error code as a string.
     */
    public static void External_UJOYFacebookMeRequest(final String requestId, String permission, String parameters){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null){
            JSONObject result = new JSONObject();
            try {
                result.put("requestId", requestId);
                result.put("error", "-2");
                result.put("msg","User did not login facebook");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(unityNativeInterface,
                    "OnFacebookMeRequest",
                    result.toString());

            return;
        }

        String applicationId = "YOUR_FACEBOOK_APP_ID";
        // Same user and permissions as the current token, but with the token string passed in
        AccessToken temporaryAccessToken = new AccessToken(
                permission,
                applicationId,
                accessToken.getUserId(),
                accessToken.getPermissions(),
                accessToken.getDeclinedPermissions(),
                accessToken.getSource(),
                accessToken.getExpires(),
                accessToken.getLastRefresh(),
                accessToken.getDataAccessExpirationTime()
        );

        // The request is only built here. It is sent by executeAsync below after the parameters
        // are attached, and onCompleted adds requestId, error and msg to the returned user object
        // before forwarding it.
        GraphRequest request = GraphRequest.newMeRequest(
                temporaryAccessToken,
                new GraphRequest.GraphJSONObjectCallback(){
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response){
                            try {
                                object.put("requestId", requestId);
                                if(response.getError() != null){
                                    object.put("error", String.valueOf(response.getError().getErrorCode()));
                                }else{
                                    object.put("error", String.valueOf(0));
                                }
                                object.put("msg","MeRequest onCompleted");
                                UnityPlayer.UnitySendMessage(unityNativeInterface,
                                        "OnFacebookMeRequest",
                                        object.toString());
                            } catch ( Exception  e) {
                                e.printStackTrace();
                            }
                        }
                    });
        Bundle paraBundle = new Bundle();

        try{
            JSONObject jsonObject = new JSONObject(parameters);
            Iterator<String> iterator = jsonObject.keys();
            String key;
            while (iterator.hasNext()){
                key=iterator.next();
                // The cast requires every value to be a JSON string. A number such as {"limit":5}
                // throws ClassCastException, which the broad catch turns into the "-1" reply, so
                // the request is never executed.
                paraBundle.putString(key,(String)jsonObject.get(key));
            }
            request.setParameters(paraBundle);
            request.executeAsync();
        }catch(Exception e){
            e.printStackTrace();
            JSONObject result = new JSONObject();
            try {
                result.put("error", "-1");
                result.put("requestId", requestId);
                result.put("msg","Parsed json failed:"+e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(unityNativeInterface,
                    "OnFacebookMeRequest",
                    result.toString());
        }
    }

    /**
     *  设置当前语言
     * @param language 语言类型
     */
    public static void External_UJOYSetLanguage(final int language) {
        // Returns before logging, so the log line below appears only for requests that are
        // actually forwarded to the SDK.
        final RiverSDKApi riverSDKApi = AppDelegater.getRiverSDKApi();
        final Activity activity = UnityPlayer.currentActivity;

        if (riverSDKApi == null || activity == null) {
            // skip invalid requests
            return;
        }

        Log.d("UJOY", "External_UJOYSetLanguage:" + language);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            riverSDKApi.sqSDKSetLocalLanguage(activity, language);
            }
        });
    }

    /**
     * There is no null check here, so AppDelegater.getQCloudSDKApi() must return an object.
     * Unity's OnUpload receives the local filePath on success and an empty string on failure, so
     * the Unity side tells the outcomes apart by the argument alone.
     */
    public static void External_QCloudUpload(String bucket, String path, final String filePath) {
        AppDelegater.getQCloudSDKApi().Upload(bucket, path, filePath, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult result) {
                Log.d("LogDataReporter", "Success: " + result.printResult());
                UnityPlayer.UnitySendMessage(unityNativeInterface,
                    "OnUpload",
                    filePath);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException qcloudException, CosXmlServiceException serviceException) {
                // The client exception is logged when present; the service exception's message is
                // used only when the client exception is null.
                Log.d("LogDataReporter", "Failed: " +( qcloudException == null ? serviceException.getMessage() : qcloudException.toString()));
                UnityPlayer.UnitySendMessage(unityNativeInterface,
                    "OnUpload",
                    "");
            }
        });
    }

}
