/*
 * Shares a game image to KakaoTalk for a reward, as a chain of asynchronous steps: the image file
 * is checked, the server clock is fetched, the image is uploaded to get the share title,
 * description, link and token, KakaoTalk is launched with that text, and the server is told of the
 * share. One Bundle built at the start travels through every step and gathers the clock difference
 * and the token. init must run first, because each step reads the host and key it stores. Each
 * step either calls ShareCallback.onFinished or starts the next step, never both.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * The same flow as FacebookShare, shared to KakaoTalk: check the image, fetch server time, upload
 * the image for share content, hand the content to KakaoTalk, then report to the server for the
 * reward. Each failing step ends with callback.onFinished.
 */
public class KakaoShare extends WebRequestUtil {

    public static final String TAG = "KakaoShare";

    /**
     * Set as the intent's package in requestKakaoShare, so only KakaoTalk may receive the share
     * text.
     */
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile KakaoShare instance;

    private String mSocialAppHost;//请求服务器的Host
    private String mSecretKey;//签名密钥
    private String mImagePath;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private KakaoShare() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each building one.
     */
    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before any share. Both values are required, and an empty one throws
     * IllegalArgumentException.
     */
    public void init(Bundle data) {
        // The host is joined to paths by plain concatenation ("common/time", "ingame/..."), so it
        // must already end with its path separator.
        mSocialAppHost = data.getString("SOCIAL_APP_HOST");
        mSecretKey = data.getString("SECRETKEY");
        // Both values are read before the check, so a failed init still overwrites the fields it
        // had before.
        if (StringVerifyUtil.isEmpty(mSocialAppHost) || StringVerifyUtil.isEmpty(mSecretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Builds the shared Bundle and starts the chain; the result arrives later through callback,
     * not as a return value.
     */
    public void kakaoShareWithImage(final Activity activity,
                                    String achievementId,
                                    String serverId,
                                    String roleId,
                                    String roleName,
                                    String imagePath,
                                    final ShareCallback callback) {
        //先判断要分享的文件是否存在
        File file = new File(imagePath);
        // A missing file fails at once with code 0 and a localized message, before any request is
        // made.
        if (!file.exists()) {
            LogHelper.e(TAG, "kakaoShareWithImage " + imagePath + " is not exists!");
            callback.onFinished(0, activity.getString(ResourceUtils.getStringId(activity, "r1_sdk_file_not_exists")));
            return;
        }

        //再判断文件是否能读取的情况
        FileInputStream fileStream = null;
        // The stream is opened only to prove the file can be read; the finally closes it straight
        // away and ignores any exception from closing.
        try {
            fileStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            callback.onFinished(0, e.getMessage());
            return;
        } finally {
            try {
                fileStream.close();
            } catch (Exception e) {
            }
        }

        // gameId and loginAccount come from the SDK's global state, so the SDK config and a login
        // must be in place before a share.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String accountId = UserInformation.getInstance().getLoginAccount();
        // Local seconds; the signed requests later replace it with local seconds plus the server
        // difference.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        final Bundle data = new Bundle();
        data.putString("achievementId", achievementId);
        data.putString("serverId", serverId);
        data.putString("roleId", roleId);
        data.putString("roleName", roleName);
        data.putString("gameId", gameId);
        data.putString("timestamp", timestamp);
        data.putString("loginAccount", accountId);
        // Kept in a field because the timestamp callback reads this path instead of an argument; a
        // second share started before that reply arrives replaces it.
        mImagePath = imagePath;
        getServerTimestamp(activity, data, callback);
    }

    private void getServerTimestamp(final Activity activity, final Bundle data, final ShareCallback callback) {
        String requestURL = mSocialAppHost + "common/time";
        // On success the next step runs inside this callback; refusals and errors pass their code
        // and message to the game unchanged.
        requestServerTimestamp(activity, requestURL, mSecretKey, data, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int status, Long serverTime) {
                // Server seconds minus local seconds; later requests add it to follow the server
                // clock.
                long difference = serverTime - System.currentTimeMillis() / 1000;
                // Example: a server time of 1000100 against a local 1000000 gives a difference of
                // 100, so each later timestamp is local seconds plus 100.
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTime:" + serverTime + " difference:" + difference);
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
     * 上传分享图片，获取分享的标题、内容等数据，然后分享到KakaoTalk
     */
    private void requestServerUploadFile(final Activity activity, String path, final Bundle params, final ShareCallback callback) {
        // The entity starts from the shared Bundle, so the share fields and the difference go with
        // the upload.
        RequestEntity requestEntity = new RequestEntity(params);
        String action = mSocialAppHost + "ingame/get_share_content";
        requestEntity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference")));
        // The sign is computed only after the timestamp is put, so it is taken over the entity as
        // it then stands.
        requestEntity.put("sign", getSignature(requestEntity, mSecretKey));

        // Runs on the path before uploadFile reads it, under the form field name "pic".
        BitmapUtil.imageCompress(path);
        DoRequestUtil.getInstance().uploadFile(activity, action, "pic", path, requestEntity, true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject object) {
                // The share goes ahead only when the response passes this check and also holds a
                // "data" object; otherwise the response's "msg" is returned with code 0.
                boolean isSuccess = paraseResultAndCallback(object, null);
                JSONObject dataJson = object.optJSONObject("data");
                if (isSuccess && dataJson != null) {
                    LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + dataJson.toString());
                    String title = dataJson.optString("TITLE");
                    String link = dataJson.optString("LINK");
                    String description = dataJson.optString("DESCRIPTION");
                    // Stored in the shared Bundle so the reward request in requestServerShared
                    // carries the token.
                    params.putString("token", dataJson.optString("TOKEN"));
                    requestKakaoShare(activity, title, description, link, params, callback);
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

    /**
     * Sends the share text (title, description and link) to KakaoTalk. Launching it counts as
     * shared; when KakaoTalk cannot be opened (not installed) the share fails with code 0.
     */
    private void requestKakaoShare(Activity activity, String title, String description, String link, Bundle params, ShareCallback callback) {
        // Example: title "A", empty description and link "L" give "A\nL"; empty parts add no blank
        // line.
        StringBuilder text = new StringBuilder(title);
        if (StringVerifyUtil.isNotEmpty(description)) {
            text.append("\n").append(description);
        }
        if (StringVerifyUtil.isNotEmpty(link)) {
            text.append("\n").append(link);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAOTALK_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // startActivity throws when no activity in the KakaoTalk package takes the intent, and
        // that ends the share with code 0 and the exception text.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.w(TAG, "requestKakaoShare failed: " + e);
            callback.onFinished(0, e.toString());
            return;
        }
        // Reached as soon as KakaoTalk opens, without waiting for the player to send the message.
        requestServerShared(activity, params, callback);
    }

    /**
     * 分享后 反馈给服务器 并把结果回调给游戏
     */
    private void requestServerShared(Activity activity, Bundle data, final ShareCallback callback) {
        String action = mSocialAppHost + "ingame/get_share_reward";
        RequestEntity requestEntity = new RequestEntity(data);
        // The timestamp is recomputed here rather than reused from the upload, so it follows the
        // server clock at the time of this request.
        requestEntity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + data.getLong("difference")));
        requestEntity.put("sign", getSignature(requestEntity, mSecretKey));

        DoRequestUtil.getInstance().doPostRequest(activity, action, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                String msg = object.optString("msg");
                //result 1成功 其它失败
                if (object.optInt("result") == 1) {
                    // Only this branch yields code 1; any other "result", including a missing one,
                    // yields 0 with the server's message.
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
     * Codes are 1 for success and 0 for failure; others come from the server's mapping.
     */
    public interface ShareCallback {
        /**
         * Called exactly once per share attempt, on whichever step ends the chain.
         */
        void onFinished(int code, String msg);
    }
}
