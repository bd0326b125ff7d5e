/*
 * Shares a game image to Facebook through a chain of callbacks: check the local file, fetch the
 * server clock, upload the image to get share content and a token, open the Facebook share, then
 * report the share to the server for a reward. init must run first, because every request URL is
 * built from the host it stores and every signature uses its secret key. Each step starts the next
 * one from its success callback, and every failure ends the chain through
 * ShareCallback.onFinished. The image path travels in a field, the clock offset in the shared
 * Bundle.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class FacebookShare extends WebRequestUtil {

    public static final String TAG = "FacebookShare";
    private static volatile FacebookShare instance;

    /**
     * Concatenated directly with paths such as common/time, so it must include any trailing
     * separator.
     */
    private String mFBSocialAppHost;//请求服务器的Host
    private String mSecretKey;//签名密钥
    private String mImagePath;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * Both values are assigned before the check, so a failed call still overwrites the earlier
     * host and key.
     */
    public void init(Bundle data){
        mFBSocialAppHost = data.getString("FBSOCIAL_APP_HOST");
        mSecretKey = data.getString("SECRETKEY");
        if(StringVerifyUtil.isEmpty(mFBSocialAppHost) || StringVerifyUtil.isEmpty(mSecretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    public void facebookShareWithImage(final Activity activity,
                                       String achievementId,
                                       String serverId,
                                       String roleId,
                                       String roleName,
                                       String imagePath,
                                       final ShareCallback callback) {
        //先判断要分享的文件是否存在
        File file = new File(imagePath);
        // A missing file ends the chain with code 0 and a localized message looked up by resource
        // name.
        if(!file.exists()){
            LogHelper.e(TAG, "facebookShareWithImage " +imagePath+ " is not exists!");
            callback.onFinished(0, activity.getString(ResourceUtils.getStringId(activity,"r1_sdk_file_not_exists")));
            return;
        }

        //再判断文件是否能读取的情况
        boolean isRead = true;
        // Opening a stream only probes whether the file can be read; it is closed right away, and
        // when opening failed the empty catch absorbs the close on the null stream.
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            isRead = false;
            callback.onFinished(0, e.getMessage());
        }finally {
            try {
                fileStream.close();
            } catch (Exception e) {
            }
        }

        if(!isRead){
            return;
        }

        // App id and product id come from the loaded SDK configuration map, under the same names
        // as the SDKConfig constants.
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String accountId = UserInformation.getInstance().getLoginAccount();
        // Local epoch seconds; the upload and reward requests later overwrite this with a
        // server-corrected value.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        final Bundle data = new Bundle();
        data.putString("achievementId", achievementId);
        data.putString("serverId", serverId);
        data.putString("roleId", roleId);
        data.putString("roleName", roleName);
        data.putString("appId", appId);
        data.putString("gameId", gameId);
        data.putString("timestamp", timestamp);
        data.putString("loginAccount", accountId);
        // Stored on the singleton so the timestamp callback can read it; the path is not carried
        // in the Bundle.
        mImagePath = imagePath;
        getServerTimestamp(activity , data, callback);
    }

    private void getServerTimestamp(final Activity activity, final Bundle data, final ShareCallback callback) {
        String requestURL = mFBSocialAppHost + "common/time";
        requestServerTimestamp(activity, requestURL, mSecretKey, data, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int status, Long serverTimestamp) {
                long timestampLocal = System.currentTimeMillis()/1000;
                // Offset of the server clock over the local clock, in seconds. For a server time
                // of 1000 and a local time of 990 it is 10, and later requests send local seconds
                // plus 10.
                long difference = serverTimestamp - timestampLocal ;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimestamp + " difference:" + difference);
                data.putLong("difference", difference);
                requestServerUploadFile(activity, mImagePath, data, callback);
            }

            @Override
            public void onFailure(int mappingCode, String mappingMsg) {
                callback.onFinished(mappingCode, mappingMsg);
            }

            @Override
            public void onError(int errorCode, String msg) {
                callback.onFinished(errorCode, msg);
            }
        });
    }

    /**
     * 上传分享图片，获取分享的标题、内容等数据
     * 然后调用fb进行分享
     */
    private void requestServerUploadFile(final Activity activity, String path, final Bundle params, final ShareCallback callback) {
        RequestEntity requestEntity= new RequestEntity(params);
        String action = mFBSocialAppHost + "ingame/get_share_content";
        // The timestamp is put before signing, so the signature covers the corrected time.
        requestEntity.put("timestamp", String.valueOf(System.currentTimeMillis()/1000+ params.getLong("difference")));
        requestEntity.put("sign", getSignature(requestEntity, mSecretKey));

        // Runs on the path before the upload, which then reads the same path as the pic form
        // field.
        BitmapUtil.imageCompress(path);
        DoRequestUtil.getInstance().uploadFile(activity, action, "pic", path, requestEntity, true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject object) {
                // Success needs both a true result from paraseResultAndCallback and a data object;
                // otherwise the server msg is passed on with code 0.
                boolean isSuccess = paraseResultAndCallback(object ,null);
                JSONObject dataJson = object.optJSONObject("data");
                if (isSuccess && dataJson != null) {
                    LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + dataJson.toString());
                    String title = dataJson.optString("TITLE");
                    String link = dataJson.optString("LINK");
                    String thumb = dataJson.optString("THUMB");
                    String description = dataJson.optString("DESCRIPTION");
                    String token = dataJson.optString("TOKEN");
                    // The token joins the shared Bundle, so the reward request later sends it and
                    // signs it.
                    params.putString("token", token);
                    requestFBShare(activity, title, description, thumb, link, params, callback);
                } else {
                    callback.onFinished(0, object.optString("msg"));
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    private void requestFBShare(final Activity activity, String title, String description, String thumb, String link, final Bundle params, final ShareCallback callback){

        FacebookWrapper.getInstance().facebookShare(activity, title, description, thumb, link, new FacebookWrapper.FBCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                requestServerShared(activity, postId, params, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code +" msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // Cancellation reports -1, unlike the 0 used for most failures and the Facebook
                // code passed on for a failed share.
                callback.onFinished(-1, "cancel");
            }
        });
    }

    /**
     * 分享成功后 反馈给服务器是否分享成功 并把结果回调给游戏
     * @param postId 可以不传
     */
    private void requestServerShared(Activity activity, final String postId, final Bundle data, final ShareCallback callback) {
        String action = mFBSocialAppHost + "ingame/get_share_reward";
        RequestEntity requestEntity = new RequestEntity(data);
        // Recomputed with the stored offset, so the reward request carries a fresh server-aligned
        // time rather than the one sent with the upload.
        requestEntity.put("timestamp", String.valueOf(System.currentTimeMillis()/1000+ data.getLong("difference")));
        requestEntity.put("sign", getSignature(requestEntity, mSecretKey));
        // postId is added after signing, and only when it is non-empty.
        if (!StringVerifyUtil.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequest(activity, action, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                String msg = object.optString("msg");
                // optInt yields 0 when result is absent, so a reply without it counts as failure;
                // only 1 maps to success code 1.
                int result = object.optInt("result");
                //result 1成功 其它失败
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    /**
     * code is 1 on success, 0 for most failures and -1 on cancel, or a code passed through from
     * the timestamp request or from Facebook.
     */
    public interface ShareCallback {
        void onFinished(int code, String msg);
    }
}
