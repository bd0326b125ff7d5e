/*
 * Persists SDK login data in two preference files through ApplicationPrefUtils and mirrors session
 * fields into the UserInformation singleton. The permanent file keeps the last credentials, the
 * user type, the auto-login, first-login and deeplink flags, language and locale, and a
 * recent-accounts list. The realtime file keeps the current session: user id, tokens, login
 * status, bind state, current user type and role. updateUserProfileInMemory fills the permanent
 * side after a login and updateUserProfileInApps the realtime side, while clearRealtimeLoginData
 * targets only the realtime file. The account list is one comma-separated string that
 * addAccountInfo, deleteAccountInfo and getAllAccountInfo all parse the same way.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginDao implements SharePrefUtil{
    public static final String TAG = "LoginDao";

    protected static String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
    // SP文件用于记录登录中实时性数据（比如用户id，角色id）
    protected static String RIVERSDK_REALITIME_LOGIN_SP_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * Upper bound on entries in the recent-accounts list; addAccountInfo drops the oldest entries
     * when a new account would go past it.
     */
    public static final int LIMIT_ACCOUNTS = 3;

    /**
     * 保存本地登录记录（账号、密码、用户类型、免登录标识）
     * @param context the context
     * @param account the account of user
     * @param pwd the password of user
     * @param userType the userType of user
     */
    public void updateUserProfileInMemory(Context context, String account, String pwd, UserType userType) {
        // Credentials and the account list are written only for NORMAL_TYPE with a non-empty
        // account and password; for other types the stored last account and password keep their
        // earlier values. The user type (skipped if null) and the auto-login flag are set in every
        // case.
        if (UserType.NORMAL_TYPE == userType) {
            if (StringVerifyUtil.isNotEmpty(account) && StringVerifyUtil.isNotEmpty(pwd)) {
                setLastLoginAccount(context, account);
                setLastLoginPwd(context, pwd);
                addAccountInfo(context, account, pwd);
            }
        }
        // 设置当前的用户类型平台
        setUserType(context, userType);
        // 设置免登陆标识位
        setAutoLoginFlag(context, true);
    }

    /**
     * 更新用户全局信息
     * @param userType the userType of user
     * @param dataObject the login data
     */
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject dataObject) {
        if (null == dataObject) {
            return;
        }
        if (dataObject.optString("ID") == null || dataObject.optString("LOGIN_ACCOUNT") == null) {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }

        LogHelper.i(TAG, "updateUserProfile dataObject:" + dataObject);

        // Each field goes first to the UserInformation singleton and then into the bundle written
        // at the end; optString gives an empty string for a missing key, so absent tokens are
        // stored as "".
        String userId = dataObject.optString("ID");
        UserInformation.getInstance().setUserId(userId);

        String bingingAccount = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBingingUser(bingingAccount);

        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);

        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);
        String timestamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimeStamp(timestamp);
        UserInformation.getInstance().setLoginStatus(true);
        if (userType != null) {
            UserInformation.getInstance().setCurUserType(userType);
        }

        boolean isBind = false;
        // Example: IS_BINDING 1 with BINDING_USER "b" and LOGIN_ACCOUNT "x" stores "b" as the
        // login account both in memory and in PREF_LOGINACCOUNT and marks the user bound.
        // IS_BINDING 0 with USER_TYPE 0 keeps "x" but is still bound. optInt reads a missing key
        // as 0, so an absent USER_TYPE also counts as bound.
        if (dataObject.optInt("IS_BINDING") == 1) {
            // 已绑定时以绑定账号作为登录账号
            UserInformation.getInstance().setLoginAccount(bingingAccount);
            loginAccount = bingingAccount;
            isBind = true;
        } else if (dataObject.optInt("USER_TYPE") == 0) {
            isBind = true;
        }
        UserInformation.getInstance().setBind(isBind);

        // These keys are the ones read by the realtime getters below (getUserId, getLoginToken,
        // isBind and so on), so renaming a key on one side breaks the other.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", userId);
        bundle.putString("PREF_BINDINGUSER", bingingAccount);
        bundle.putString("PREF_LOGINACCOUNT", loginAccount);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", timestamp);

        // 当前登录用户类型
        if (userType != null) {
            bundle.putString("PREF_CUR_USERTYPE", userType.toString());// 只记录当前的用户类型，不记录最后一次游戏登录方式
        }
        bundle.putBoolean("PREF_ISBIND", isBind);

        ApplicationPrefUtils.setBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
    }

    /**
     * Passes only the realtime file name to ApplicationPrefUtils.clear; the permanent file with
     * saved credentials, accounts and flags is not touched here.
     */
    public void clearRealtimeLoginData(Context context) {
        ApplicationPrefUtils.clear(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE);
    }

    /**
     * app登录成功后将登录成功的帐号保存到SP
     * @param account the account of user
     */
    public void setLastLoginAccount(Context context, String account) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERNAME", account);
    }

    /**
     * app登录成功后将登录成功的密码保存到SP
     * @param pwd the password of account
     */
    public void setLastLoginPwd(Context context, String pwd) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", pwd);
    }

    /**
     * Like the other string getters here, returns an empty string when nothing was saved under the
     * key.
     */
    public String getLastLoginAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERNAME", "");
    }

    public String getLastLoginPwd(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", "");
    }

    /**
     * Returns the user type name saved by setUserType in the permanent file; unlike
     * getCurUserType, it is not converted back to a UserType.
     */
    public String getUserType(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERTYPE", "");
    }

    /**
     * 保存登录方式
     * @param userType 用户登录类型
     */
    public void setUserType(Context context, UserType userType) {
        if (userType != null) {
            ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERTYPE", userType.toString());
        }
    }

    /**
     * 保存免登录标识位，用于判定其是否可以免登录
     * @param bLogon true-可以免登录，false-不可以进行免登录
     */
    public void setAutoLoginFlag(Context context, boolean bLogon) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", bLogon);
    }

    /**
     * 获得免登陆标识位，用于在App启动时判定是否需要进行免登录操作
     * @return
     *      true:可以自动登陆
     *      false：不可以自动登陆
     */
    public boolean getAutoLoginFlag(Context context) {
        // Reads false until setAutoLoginFlag runs; updateUserProfileInMemory sets it to true after
        // each login.
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", false);
    }

    /**
     * 获得是否首次自动登录的标识位
     * @return
     *      0:不是第一次进行自动登录
     *      1:第一次进行自动登录
     */
    public int getFirstLoginFlag(Context context) {
        // Defaults to 1, so an install that never called setFirstLoginFlag reads as a first
        // auto-login.
        return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGON_FLAG", 1);
    }

    /**
     * 设置是否首次自动登录的标识位
     * @param nFlag
     *      1:第一次进行自动登录
     *      0:不是第一次进行自动登录
     */
    public void setFirstLoginFlag(Context context, int nFlag) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGON_FLAG", nFlag);
    }

    public int getDeeplinkFlag(Context context) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_FLAG", 0);
    }


    public void setDeeplinkFlag(Context context, int flag) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_FLAG", flag);
    }

    public String getDeeplinkUrl(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_URL", "");
    }

    public void setDeeplinkUrl(Context context, String deepLinkUrl) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_URL", deepLinkUrl);
    }

    public void setGPId(Context context, String gpId) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_GPID", gpId);
    }

    public String getGPId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_GPID", "");
    }

    public void setThridPlatform(Context context, String platform) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_THRID_PLATFORM", platform);
    }

    public String getThridPlatform(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_THRID_PLATFORM", "");
    }

    public String getLoginAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGINACCOUNT", "");
    }

    public void setLoginAccount(Context context, String loginAccount) {
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGINACCOUNT", loginAccount);
    }

    /**
     * Reads the bind state that updateUserProfileInApps derived from IS_BINDING or USER_TYPE;
     * false when never written.
     */
    public boolean isBind(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ISBIND", false);
    }

    public void setIsBind(Context context, boolean isBind) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ISBIND", isBind);
    }

    public boolean getLoginStatus(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGON_STATUS", false);
    }

    public void setLoginStatus(Context context, boolean status) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGON_STATUS", status);
    }

    /**
     * Reads the realtime PREF_CUR_USERTYPE string and converts it with UserType.toUserType; when
     * nothing is stored, the NULL_TYPE string is what gets converted.
     */
    public UserType getCurUserType(Context context) {
        return UserType.toUserType(
                ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    public void setCurUserType(Context context, UserType userType) {
        // Null is ignored rather than stored, leaving any earlier value in place.
        if (userType != null) {
            ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    public String getLoginTimeStamp(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getLoginToken(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGIN_TOKEN", "");
    }

    public String getGameToken(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GAME_TOKEN", "");
    }

    public String getUserId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERID", "");
    }

    public void setUserId(Context context, String userId) {
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERID", userId);
    }

    /**
     * Role fields go to the UserInformation singleton and to the realtime file, under the
     * PREF_SERVER_CODE and PREF_ROLE_* keys that the role getters below read back.
     */
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // SERVERCODE ROLEID ROLENAME ROLELEVEL
        UserInformation.getInstance().setServerId(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);


        Bundle bundle = new Bundle();
        bundle.putString("PREF_SERVER_CODE", serverCode);
        bundle.putString("PREF_ROLE_ID", roleId);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);

        ApplicationPrefUtils.setBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
    }

    public String getRoleName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_NAME", "");
    }
    public String getRoleId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_ID", "");
    }
    public String getRoleLevel(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_LEVEL", "");
    }
    public String getServerId(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_SERVER_CODE", "");
    }

    /**
     * 添加用户常用账号
     */
    public void addAccountInfo(Context context, String account, String pwd){
        // Nothing is stored when either the account or the password is empty.
        if (StringVerifyUtil.isEmpty(account) || StringVerifyUtil.isEmpty(pwd)){
            return;
        }
        // Stored form is encoded account, '-', encoded password, with ',' after each entry and the
        // newest first, e.g. "d-4,a-1,b-2,". String.split drops the trailing empty piece, so that
        // string splits into three entries.
        String accounts = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        // Each piece is %-escaped, '-' too, so an account or password may hold '-' or ','.
        String result = Uri.encode(account).replace("-", "%2D") + "-" + Uri.encode(pwd).replace("-", "%2D");
        if (StringVerifyUtil.isNotEmpty(accounts)){
            String[] split = accounts.split(",");
            if (split==null || split.length==0){
                result = result+",";
                return;
            } else {
                boolean hasAccount = false;
                for (int i=0;i<split.length;i++){
                    String info = split[i];
                    String[] user = info.split("-");
                    String accountKey = Uri.decode(user[0]);
                    String pwdValue = Uri.decode(user[1]);
                    // The decoded stored account is compared with the raw argument, so an account
                    // holding '-' or ',' still matches its escaped entry.
                    if (accountKey.equals(account)){
                        if (!pwdValue.equals(pwd)){
                            // 更新密码
                            result = ("," + accounts).replace("," + info + ",", "," + result + ",").substring(1);
                        } else {
                            // Same account and same password: the list is written back unchanged.
                            result = accounts;
                        }
                        hasAccount = true;
                        break;
                    }
                }
                if (!hasAccount){
                    int length = split.length;
                    // Example below the limit: "d-4" + "," + "a-1,b-2," gives "d-4,a-1,b-2,".
                    if (length < LIMIT_ACCOUNTS){
                        result = result + "," + accounts;
                    } else {
                        // At the limit, the new entry goes first and only the first
                        // LIMIT_ACCOUNTS-1 old entries follow. With "a-1,b-2,c-3," and new "d-4",
                        // the result is "d-4,a-1,b-2,", dropping c.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(result);
                        buffer.append(",");
                        for (int i = 0; i < LIMIT_ACCOUNTS-1; i++) {
                            buffer.append(split[i]);
                            buffer.append(",");
                        }
                        result = buffer.toString();
                    }
                }
            }
        } else {
            // With no list stored yet, the result is the single entry plus its trailing comma,
            // e.g. "d-4,".
            result = result+",";
        }
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", result);
    }

    public void deleteAccountInfo(Context context, String account){
        String accounts = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        if (StringVerifyUtil.isNotEmpty(accounts)){
            String[] split = accounts.split(",");
            if (split==null || split.length==0){
                return;
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < split.length; i++) {
                // Entries whose decoded account equals the given one are skipped, and each kept
                // entry is re-appended with its trailing comma, so the stored form is unchanged.
                // Deleting the only entry writes an empty string.
                if (Uri.decode(split[i].split("-")[0]).equals(account)) {
                    continue;
                }
                buffer.append(split[i]);
                buffer.append(",");
            }
            String newData = buffer.toString();
            ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", newData);
        }
    }
    public ArrayList<UserInfo> getAllAccountInfo(Context context){
        String accounts = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> list = new ArrayList<>();
        if (StringVerifyUtil.isNotEmpty(accounts)){
            String[] split = accounts.split(",");
            if (split==null || split.length==0){
                return list;
            }
            for (int i=0;i<split.length;i++){
                // Each entry is split on '-' and both parts are decoded, which turns %2D back into
                // '-'; the list keeps the stored order, with the newest addition first.
                String[] items = split[i].split("-");
                list.add(new UserInfo(Uri.decode(items[0]), Uri.decode(items[1])));
            }
        }
        return list;
    }

    public String getAppLanguage(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context context, String language) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPLANGUAGE", language);
    }

    public int getAppLocale(Context context) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APP_LOCALE", 0);
    }

    public void setAppLocale(Context context, int appLocale) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APP_LOCALE", appLocale);
    }

    /**
     * set the value to realtime data
     * @param context the context
     * @param key the key
     * @param value the value
     */
    public void setRealtimeData(Context context, String key, Object value) {
        // setRealtimeData and setPermData differ only in the target file; both go through setData.
        setData(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * set the value to permanent data
     * @param context the context
     * @param key the key
     * @param value the value
     */
    public void setPermData(Context context, String key, Object value) {
        setData(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    /**
     * set the value
     * @param context the context
     * @param spName the SP file name
     * @param key the key
     * @param value the value
     */
    protected void setData(Context context, String spName, String key, Object value) {
        // Only String, Integer and Boolean values are written; null and any other type are ignored
        // with no error.
        if (null != value) {
            if (value instanceof String) {
                ApplicationPrefUtils.setString(context, spName, key, value.toString());
            } else if (value instanceof Integer) {
                ApplicationPrefUtils.setInt(context, spName, key, (int) value);
            } else if (value instanceof Boolean) {
                ApplicationPrefUtils.setBoolean(context, spName, key, (boolean) value);
            }
        }
    }

    /**
     * set the bundle by realtime SP file
     * @param context the context
     * @param bundle the data
     */
    public void setRealtimeBundle(Context context, Bundle bundle) {
        // Writes through the same ApplicationPrefUtils.setBundle call that updateUserProfileInApps
        // uses for the realtime file.
        ApplicationPrefUtils.setBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bundle);
    }

    /**
     * set the bundle by permanent SP file
     * @param context the context
     * @param bundle the data
     */
    public void setPermBundle(Context context, Bundle bundle) {
        ApplicationPrefUtils.setBundle(context, RIVERSDK_LOGIN_SP_STORAGE, bundle);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {

    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return false;
    }

    @Override
    public void setInt(Context context, String key, int value) {

    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return 0;
    }

    @Override
    public void setString(Context context, String key, String value) {

    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {

    }
}
