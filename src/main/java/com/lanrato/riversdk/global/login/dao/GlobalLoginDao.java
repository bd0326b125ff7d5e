/*
 * Keeps the global SDK's login state in shared preferences through the inherited LoginDao helpers,
 * and mirrors bind and display-name values into the GlobalUserInformation singleton. Values go
 * into three named stores: agreement, migrate-code and user-mode flags in this class's own store;
 * the last password and the account list in the parent's login store; and third-party bind data
 * and display name in the parent's realtime store. Passwords are AES-encrypted before they are
 * stored and decrypted when read. Callers reach it only through getInstance.
 */
package com.lanrato.riversdk.global.login.dao;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.model.GlobalUserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Process-wide singleton subclass of LoginDao that overrides password, profile and multi-account
 * handling with encrypting versions.
 */
public class GlobalLoginDao extends LoginDao {

    /**
     * Preference store name for settings kept only by this subclass, separate from the parent's
     * login and realtime stores.
     */
    protected static String RIVERSDK_GLOBAL_LOGIN_SP_STORAGE = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    public static final String TAG = GlobalLoginDao.class.getSimpleName();

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile GlobalLoginDao instance;

    private GlobalLoginDao() {
    }

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second check inside the lock stops two racing threads from each creating one.
     */
    public static GlobalLoginDao getInstance() {
        if (instance == null) {
            synchronized (GlobalLoginDao.class) {
                if (instance == null) {
                    instance = new GlobalLoginDao();
                }
            }
        }
        return instance;
    }

    /**
     * 更新三方绑定状态
     *
     * @param context
     * @param type
     * @param content
     * @throws RuntimeException
     */
    public void updateUserBindInfo(Context context, UserType type, JSONObject content) throws RuntimeException {
        // optString returns an empty string for a missing key, so an absent field clears the
        // stored name or account instead of keeping the old one.
        String isBindGP = content.optString("IS_BIND_GP");
        GlobalUserInformation.getInstance().setBindGooglePlay(isBindGP);
        String gpName = content.optString("GP_NAME");
        GlobalUserInformation.getInstance().setGpName(gpName);
        String gpAccount = content.optString("GP_ACCOUNT");
        GlobalUserInformation.getInstance().setGpAccount(gpAccount);

        String isBindFB = content.optString("IS_BIND_FB");
        GlobalUserInformation.getInstance().setBindFacebook(isBindFB);
        String fbName = content.optString("FB_NAME");
        GlobalUserInformation.getInstance().setFbName(fbName);
        String fbAccount = content.optString("FB_ACCOUNT");
        GlobalUserInformation.getInstance().setFbAccount(fbAccount);

        String isBindTW = content.optString("IS_BIND_TW");
        GlobalUserInformation.getInstance().setBindTwitter(isBindTW);
        String twName = content.optString("TW_NAME");
        GlobalUserInformation.getInstance().setTwName(twName);
        String twAccount = content.optString("TW_ACCOUNT");
        GlobalUserInformation.getInstance().setTwAccount(twAccount);

        // The PREF_ keys here match the ones the isBind and get methods below read from the
        // realtime store, so those getters return what was last written here.
        Bundle updateBundle = new Bundle();
        updateBundle.putString("PREF_IS_BIND_GP", isBindGP);
        updateBundle.putString("PREF_GP_NAME", gpName);
        updateBundle.putString("PREF_GP_ACCOUNT", gpAccount);

        updateBundle.putString("PREF_IS_BIND_FB", isBindFB);
        updateBundle.putString("PREF_FB_NAME", fbName);
        updateBundle.putString("PREF_FB_ACCOUNT", fbAccount);

        updateBundle.putString("PREF_IS_BIND_TW", isBindTW);
        updateBundle.putString("PREF_TW_NAME", twName);
        updateBundle.putString("PREF_TW_ACCOUNT", twAccount);

        getInstance().setRealtimeBundle(context, updateBundle);
    }

    public void setAgreementState(Context context, boolean isRead) {
        // Stored in this class's own store; getAgreementState reads false until this is called.
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AGREEMENT_STATE", isRead);
    }

    public boolean getAgreementState(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AGREEMENT_STATE", false);
    }

    /**
     * 是否首次使用迁移码登录
     *
     * @param context
     * @param isFirst
     */
    public void setMigrateCodeLoginState(Context context, boolean isFirst) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FIRST_MIGRATE_CODE_LOGIN", isFirst);
    }

    /**
     * 获得迁移码登录的状态
     *
     * @param context
     * @return
     */
    public boolean getMigrateCodeLoginState(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FIRST_MIGRATE_CODE_LOGIN", false);
    }

    public String getUserMode(Context context) {
        // Returns "2" when no mode has been saved yet.
        return ApplicationPrefUtils.getString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_USER_MODE", "2");
    }

    /**
     * @param context
     * @param mode    登录方式
     */
    public void setUserMode(Context context, String mode) {
        ApplicationPrefUtils.setString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_USER_MODE", mode);
    }

    /**
     * 记录最后一次登录的密码并进行AES加密
     *
     * @param context
     * @param pwd
     */
    @Override
    public void setLastLoginPwd(Context context, String pwd) {
        //对字符串进行AES加密处理
        if (StringVerifyUtil.isNotEmpty(pwd)) {
            // An empty or missing password skips encryption and is stored as is, so
            // getLastLoginPwd can tell "nothing saved" from a ciphertext.
            pwd = AESUtils.aesEncrypt(pwd);
        }
        //将加了密的字符存储到SP中
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", pwd);
    }

    /**
     * 获得最后一次登录的密码（获取加密后的密码并进行AES解密）
     *
     * @param context
     * @return
     */
    @Override
    public String getLastLoginPwd(Context context) {
        //先从SP中获取加密后的字符串
        String pwd = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", "");
        //如果已经存储了密码，则对字符串进行AES解密
        if (StringVerifyUtil.isNotEmpty(pwd)) {
            // Decryption runs only on a non-empty value; the default "" comes back unchanged.
            pwd = AESUtils.aesDecrypt(pwd);
        }
        return pwd;
    }

    /**
     * 账号是否绑定googleplay
     *
     * @param context
     * @return 0：没有绑定 1：绑定
     */
    public String isBindGooglePlay(Context context) {
        // Returns "0" until updateUserBindInfo has stored a value; the same default applies to the
        // Facebook and Twitter flags.
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_GP", "0");
    }

    /**
     * 账号绑定的googleplay名
     *
     * @param context
     * @return
     */
    public String getGPName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GP_NAME", "");
    }

    /**
     * 账号绑定的googleplay名的第三方账号的标识
     *
     * @param context
     * @return
     */
    public String getGPAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GP_ACCOUNT", "");
    }

    /**
     * 账号是否绑定facebook
     *
     * @param context
     * @return 0：没有绑定 1：绑定
     */
    public String isBindFacebook(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_FB", "0");
    }

    /**
     * 账号绑定的facebook名
     *
     * @param context
     * @return
     */
    public String getFBName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_FB_NAME", "");
    }

    /**
     * 账号绑定的facebook名的第三方账号的标识
     *
     * @param context
     * @return
     */
    public String getFBAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_FB_ACCOUNT", "");
    }

    /**
     * 账号是否绑定twitter
     *
     * @param context
     * @return 0：没有绑定 1：绑定
     */
    public String isBindTwitter(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_TW", "0");
    }

    /**
     * 账号绑定的twitter名
     *
     * @param context
     * @return
     */
    public String getTWName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_TW_NAME", "");
    }

    /**
     * 账号绑定的twitter的第三方账号的标识
     *
     * @param context
     * @return
     */
    public String getTWAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_TW_ACCOUNT", "");
    }

    public String getDisPlayName(Context context) {
        // Display name is kept in the realtime store next to the bind data and is written by
        // updateUserProfileInApps.
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_DISPLAY_NAME", "");
    }

    public void setDisPlayName(Context context, String displayName) {
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_DISPLAY_NAME", displayName);
    }

    @Override
    public void updateUserProfileInApps(Context context, UserType type, JSONObject content) {
        // The parent update runs first, then the display name is stored and mirrored into memory
        // only when the response carries that key.
        super.updateUserProfileInApps(context, type, content);
        if (content != null && content.has("DISPLAY_NAME")) {
            String displayName = content.optString("DISPLAY_NAME");
            setDisPlayName(context, displayName);
            GlobalUserInformation.getInstance().setDisplayName(displayName);
        }
    }

    @Override
    public void updateUserProfileInMemory(Context context, String userName, String password, UserType userType) {
        // Only normal accounts with both a name and a password have their credentials saved, both
        // as last login and in the account list.
        if (UserType.NORMAL_TYPE == userType) {
            if (StringVerifyUtil.isNotEmpty(userName) && StringVerifyUtil.isNotEmpty(password)) {
                setLastLoginAccount(context, userName);
                setLastLoginPwd(context, password);
                // 保存多账号系统中
                addAccountInfo(context, userName, password);
            }
        }

        // User type and the auto-login flag are set for every login type, including third-party
        // ones that skip the credential block.
        setUserType(context, userType);
        setAutoLoginFlag(context, true);
    }

    @Override
    public void addAccountInfo(Context context, String userId, String password) {
        // Entries with an empty id or password are dropped, so the account list never holds a
        // half-empty pair.
        if (StringVerifyUtil.isEmpty(userId) || StringVerifyUtil.isEmpty(password)) {
            return;
        }
        // The password is encrypted before the parent stores it, which is why getAllAccountInfo
        // decrypts each password it reads back.
        super.addAccountInfo(context, userId, AESUtils.aesEncrypt(password));
    }

    @Override
    public ArrayList<UserInfo> getAllAccountInfo(Context context) {
        // The list is read straight from the login store under PREF_ACCOUNTS; an empty or missing
        // value gives an empty list.
        String accounts = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> allList = new ArrayList<>();
        if (StringVerifyUtil.isNotEmpty(accounts)) {
            //将字符串分割并存入对应数组中
            String[] account = accounts.split(",");
            if (account == null || account.length == 0) {
                return allList;
            }
            for (int i = 0; i < account.length; i++) {
                // Each comma-separated entry is read as a user id and an AES-encrypted password
                // split on '-'. addAccountInfo %-escapes both, so neither holds a bare ',' or '-'.
                String[] accountAndPasswrod = account[i].split("-");
                // Uri.decode reverses the %-escaping, restoring any ',' or '-' inside the id or
                // ciphertext after the split.
                String userId = Uri.decode(accountAndPasswrod[0]);
                String password = Uri.decode(accountAndPasswrod[1]);
                // The password is decoded first and only then decrypted, the reverse of
                // addAccountInfo, which encrypts before the parent stores the entry.
                allList.add(new UserInfo(userId, AESUtils.aesDecrypt(password)));
            }
        }
        return allList;
    }
}
