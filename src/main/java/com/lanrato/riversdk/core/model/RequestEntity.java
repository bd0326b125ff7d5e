/*
 * Builds the flat map of string request parameters that the SDK sends, and names the keys it uses.
 * Each constructor first fills in shared device, app, user and config values from the
 * SDKInformation, UserInformation and ADPlugin singletons. It then lays the caller's data from a
 * Bundle, Map or JSON string over them, so a caller key with the same name replaces the shared
 * value. toString turns the map into a JSON object string, and getValue reads a key as a non-null
 * string.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.ad.ADPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础请求参数封装
 *
 */
public class RequestEntity extends HashMap<String, String> implements Serializable {

    private static final long serialVersionUID = 3923922302930290L;

    public static final String NETTYPE = "netType";
    public static final String LANGUAGE = "language";
    public static final String COUNTRY = "country";
    public static final String OSVERSION = "osVersion";
    public static final String SDKVERSION = "sdkVersion";
    public static final String PACKAGEVERSION = "packageVersion";
    public static final String PTCODE = "ptCode";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String ANDROIDID = "androidid";
    public static final String PHONEMODEL = "phoneModel";
    public static final String DEVICEMODEL = "deviceModel";
    public static final String ORDERID = "orderId";
    public static final String SIGN = "sign";
    public static final String GAMEID = "gameId";
    public static final String GAMECODE = "gameCode";
    public static final String USER = "user";
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String CODE = "code";
    /**
     * AUTHCODE uses the same "code" key as CODE, so both constants address one entry, and writing
     * either one overwrites the other.
     */
    public static final String AUTHCODE = "code";
    public static final String USERID = "userId";
    public static final String ERRORCODE = "errorCode";
    public static final String MSG = "msg";
    public static final String SID = "sid";
    public static final String SERVERID = "serverId";
    public static final String SERVERCODE = "gameServerId";
    public static final String ROLEID = "roleId";
    public static final String ROLENAME = "roleName";
    public static final String ROLELEVEL = "roleLevel";
    public static final String PLAYERID = "playerId";
    public static final String PLAYERLEVEL = "playerLevel";
    public static final String CUSTOMUSERID = "customUserId";
    public static final String TS = "ts";
    public static final String TIMESTAMP = "timeStamp";
    public static final String LOGINTOKEN = "loginToken";
    public static final String STONE = "stone";
    public static final String GAMEPAY = "gamePay";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String LOCALMONEY = "localMoney";
    public static final String CPORDERID = "cpOrderId";
    public static final String PRODUCTID = "productId";
    public static final String SDKCHANNEL = "sdkChannel";
    public static final String DATA = "data";
    public static final String TXID = "txid";
    public static final String URL = "url";
    public static final String REMARK = "remark";
    public static final String APPID = "appId";
    public static final String MERCHANTID = "merchantId";
    public static final String APPLICATIONID = "applicationID";
    public static final String DATASIGNATURE = "dataSignature";
    /**
     * ONESTORE_APPID and APPID are both "appId" and refer to the same entry.
     */
    public static final String ONESTORE_APPID = "appId";

    public static final String PURCHASEDATA = "purchaseData";
    public static final String PLAYERSIGN = "playerSign";
    // 平台秘钥
    public static final String AUTHSECRET = "authSecret";
    // 平台token
    public static final String AUTHTOKEN = "authToken";
    public static final String BUSINESSTOKEN = "businessToken";
    public static final String ACHIEVEMENTID = "achievementId";
    public static final String ACTION = "action";
    public static final String URLVER = "urlVer";
    public static final String LOGINACCOUNT = "loginAccount";
    public static final String BINDACCOUNT = "bindAccount";
    public static final String LOGINNAME = "loginName";
    public static final String LOGINPWD = "loginPwd";
    public static final String LOGINID = "loginId";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String IDTOKEN = "idToken";
    public static final String FIREBASETOKEN = "firebaseToken";
    public static final String REQUESTID = "requestId";
    public static final String PW = "pw";
    public static final String SHARE_TYPE = "shareType";
    public static final String CONFIG_ID = "config_id";
    public static final String POST_ID = "postId";
    public static final String USER_MODE = "userMode";
    public static final String LOGIN_ACCOUNT = "login_account";

    public static final String PACKAGENAME = "packageName";
    public static final String GPID = "gpid";
    /**
     * FB_TIMESTAMP ("timestamp"), TS ("ts") and TIMESTAMP ("timeStamp") are three separate keys,
     * whose spellings differ only in case or length.
     */
    public static final String FB_TIMESTAMP = "timestamp";
    public static final String MAC = "mac";
    public static final String IMEI = "imei";
    public static final String IP = "ip";
    public static final String DIFFERENCE = "difference";
    public static final String TOKEN = "token";
    /**
     * TIMEZONE and RATIO, like BATTERY below, are private, so within this class only
     * putPublicParams writes them.
     */
    private static final String TIMEZONE = "timeZone";
    private static final String RATIO = "ratio";
    public static final String INVITEES = "invitees";
    public static final String FRIEND_LIST = "friendList";
    public static final String GAME_ID = "game_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_LEVEL = "role_level";

    public static final String DEEP_LINK_URL = "deepLinkURL";
    public static final String PURCHASE_TYPE = "purchaseType";
    public static final String IS_FIRST = "isFirst";
    public static final String IS_DBLINK = "Isdblink";
    public static final String ADVERTISER = "advertiser";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String REWARD_ID = "rewardId";
    public static final String REWARD_TYPE = "rewardType";
    public static final String REWARD_LIST = "reward_list";
    public static final String RECORD_LIST = "record_list";
    public static final String SEND_ID = "SEND_ID";

    private static final String BATTERY = "battery";
    public static final String RETRY = "retry";
    public static final String DEVICE = "device";
    public static final String APPS = "apps";
    public static final String PARAMS = "params";
    public static final String LIST = "list";
    public static final String FIREBASEPROJECTID = "firebaseProjectId";
    public static final String CHANNELID = "channelId";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String UID = "uid";
    public static final String UEANDROIDID = "ueAndroidId";


    /**
     * Holds only the shared parameters that putPublicParams adds.
     */
    public RequestEntity() {
        putPublicParams();
    }

    public RequestEntity(Bundle bundle) {
        putPublicParams();
        // The bundle must not be null, because keySet is called on it directly.
        for (String key : bundle.keySet()) {
            // String.valueOf turns a null value into the text "null", which is stored as is. Only
            // a value whose text is empty is stored as "".
            String val = String.valueOf(bundle.get(key));
            if (val != null && !val.isEmpty()) {
                this.put(key, val);
            } else {
                this.put(key, "");
            }
        }
    }

    public RequestEntity(Map<String, Object> extras) {
        putPublicParams();
        // Follows the same rules as the Bundle constructor: extras must not be null, a null value
        // is stored as "null", and an empty string is stored as "".
        for (String key : extras.keySet()) {
            String val = String.valueOf(extras.get(key));
            if (val != null && !val.isEmpty()) {
                this.put(key, val);
            } else {
                this.put(key, "");
            }
        }
    }

    public RequestEntity(String jsonobj) {
        putPublicParams();
        try {
            // Text that does not parse as a JSON object is caught below, which leaves only the
            // shared parameters in the map.
            JSONObject jsonObject = new JSONObject(jsonobj);
            JSONArray array = jsonObject.names();
            // names() is null for an empty object
            if (array == null) {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                String key = array.get(i).toString();
                // Appending "" turns each value into text. Nested objects and arrays become their
                // JSON text, JSON null becomes "null", and the number 3 becomes "3".
                put(key, jsonObject.opt(key) + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putPublicParams() {
        // Values are copied straight from the singletons at construction time. A null result is
        // kept as a null entry, which getValue reads as "" and toString leaves out, because
        // JSONObject.put removes a key when given null.
        put(PACKAGENAME, SDKInformation.getInstance().getPackageName());
        put(GPID, SDKInformation.getInstance().getGpid());
        put(MAC, SDKInformation.getInstance().getMac());
        put(PACKAGEVERSION, SDKInformation.getInstance().getPackageVersion());
        // PUBLISHPLATFORM and CHANNELID below both take the same "RiverSDK.PublishPlatform"
        // meta-data value.
        put(PUBLISHPLATFORM,
                SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        put(PHONEMODEL, SDKInformation.getInstance().getDeviceModel());
        put(ANDROIDID, SDKInformation.getInstance().getDeviceID());
        put(UEANDROIDID, SDKInformation.getInstance().getUeDeviceID());
        put(IMEI, SDKInformation.getInstance().getImei());
        put(NETTYPE, SDKInformation.getInstance().getNetType());
        put(APPS, ADPlugin.getInstance().getApps());
        put(CUSTOMUSERID, SDKInformation.getInstance().getCustomUserID());
        put(LANGUAGE, SDKInformation.getInstance().getLanguage());
        put(COUNTRY, SDKInformation.getInstance().getCountry());
        put(OSVERSION, SDKInformation.getInstance().getOsVersion());
        put(SDKVERSION, SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Version"));
        put(PTCODE, SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE"));
        put(DEVICEPLATE, SDKInformation.getInstance().getDeviceType());
        put(CHANNELID, SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        put(TIMEZONE, SDKInformation.getInstance().getTimeZone());
        put(BATTERY, SDKInformation.getInstance().getBattery());
        put(RATIO, SDKInformation.getInstance().getRatio());
        // Boolean flags are stored as the text "true" or "false", because the map holds only
        // strings.
        put(IS_FIRST, String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
        put(IS_DBLINK, String.valueOf(UserInformation.getInstance().getDeeplinkFlag()));
        put(DEEP_LINK_URL, UserInformation.getInstance().getDeepLinkURL());
        put(APP_LANGUAGE, UserInformation.getInstance().getAppLanguage());
        put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());

        put(ADVERTISER, SDKInformation.getInstance().getAdvertiser());

        put(USER_MODE, SDKInformation.getInstance().getSdkConfigMap().getStringData("USER_MODE"));
    }

    @Override
    public String toString() {
        // An empty map gives "{}" without building a JSON object.
        if (isEmpty()) {
            return "{}";
        }
        JSONObject json = new JSONObject();
        Iterator<Entry<String, String>> iterator = this.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            try {
                // Every value is added as a JSON string, so a number held as text, such as "3",
                // stays quoted in the output.
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * 提供快速直接获取使用
     */
    public String getValue(String key) {
        // An empty key, a missing key and a null value all give "", so callers cannot tell an
        // absent parameter from an empty one.
        if (StringVerifyUtil.isNotEmpty(key) && containsKey(key)) {
            return get(key) == null ? "" : get(key).toString();
        }
        return "";
    }
}
