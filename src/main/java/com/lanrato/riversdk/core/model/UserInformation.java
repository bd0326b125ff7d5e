/*
 * Caches the current player's session data in a singleton: login type, tokens, role and server,
 * binding, language choices and deep-link state. Much of this data is mirrored to LoginDao
 * storage. Most getters fall back to LoginDao when the cached value is empty or at its sentinel.
 * Some setters also write through to storage, while others change memory only. Storage is reached
 * only after init has stored an application Context, so before that the getters return the
 * in-memory values alone.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;

public class UserInformation {

    public static final String TAG = "UserInformation";
    private static volatile UserInformation instance = null;
    /**
     * Empty array used only as the monitor for the double-checked lock in getInstance.
     */
    private static byte[] lock = new byte[] {};
    /**
     * Holds the application Context rather than the caller's. It is null until init runs, and
     * every LoginDao read or write that checks it is skipped until then.
     */
    private Context context;

    private boolean isInit = false;

    /**
     * resetUserInformation runs here while loginDao and context are still null, so it only sets
     * the defaults and skips clearing stored login data.
     */
    private UserInformation() {
        resetUserInformation();
        loginDao = new LoginDao();
    }

    // 获取实例
    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化Application
     *
     * @param context
     */
    public void init(Context context) {
        // Only the first Context is kept. Later init calls with another Context do not replace it.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (loginDao == null) {
            loginDao = new LoginDao();
        }
        if (isInit) {
        }
    }

    // 登录类型
    private UserType userType = null;
    // 登录状态
    private boolean loginStatus = false;
    // 用户ID
    private String userId = "";
    // 账号登录的账号
    private String loginAccount = "";
    // 标识Play是否已绑定
    private boolean isBind = false;
    // 在游戏绑定的用户ID
    private String bingingUser = "";
    // 登录游戏与更换渠道认证用Token
    private String gameToken = "";
    // 登录谷歌认证用Token
    private String loginToken = "";
    // 登录谷歌的时间
    private String loginTimeStamp = "";
    //服务器ID
    private String serverId = "";
    //角色名称
    private String roleName = "";
    //角色ID
    private String roleId = "";
    //角色等级
    private String roleLevel = "";
    //SDK多语言
    private String appLanguage = "";
    //SDK多语言时 选中的语言顺序
    private int appLocale = 0;
    //SDK默认第三方登录方式
    private String thirdPlatform = "";
    //第一次运行标识
    private int firstRunFlag = -1;
    //deeplinkFlag
    private int deeplinkFlag = -1;
    //deeplink URL
    private String deepLinkURL = "";

    private LoginDao loginDao;

    /**
     * 恢复缺省值
     */
    public void resetUserInformation() {
        // Resets only the login-session fields. appLanguage, appLocale, thirdPlatform, the run
        // flag and the deep-link fields keep their values. The string fields become null here, not
        // the empty string their declarations use.
        userType = UserType.NULL_TYPE;
        loginStatus = false;
        loginAccount = null;
        userId = null;
        bingingUser = null;
        isBind = false;
        gameToken = null;
        loginToken = null;
        loginTimeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;

        //清除保存的玩家实时登录数据
        if(loginDao != null && context != null) {
            loginDao.clearRealtimeLoginData(context);
        }
    }

    /**
     * 获取登录方式
     *
     * @return
     */
    public UserType getCurUserType() {
        // Reloads only on null, unlike the string getters. After resetUserInformation the type is
        // NULL_TYPE rather than null, so storage is not consulted.
        if (userType == null && loginDao != null && context != null) {
            userType = loginDao.getCurUserType(context);
        }
        return userType;
    }

    /**
     * 设置登录方式
     *
     * @param
     */
    public void setCurUserType(UserType userType) {
        this.userType = userType;

    }

    /**
     * 获取登录状态
     *
     * @return
     */
    public boolean getLoginStatus() {
        // Once context is set, storage wins on every call. setLoginStatus does not persist, so a
        // value set there is replaced here and holds only before init.
        if (loginDao != null && context != null) {
            loginStatus = loginDao.getLoginStatus(context);
        }
        return loginStatus;
    }

    /**
     * 设置登录状态
     *
     * @param
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * 获取当前回话有效用户Id
     *
     * @return
     */
    public String getUserId() {
        // Lazy-reload pattern shared by most string getters. An empty cache reads LoginDao once
        // and keeps the result until a setter or reset changes it.
        if (StringVerifyUtil.isEmpty(userId) && loginDao != null && context != null) {
            userId = loginDao.getUserId(context);
        }
        return userId;
    }

    /**
     * 设置当前会话用户id
     *
     * @param userId
     */
    public void setUserId(String userId) {
        // Memory only. Nothing is written to LoginDao by this class.
        this.userId = userId;
    }

    /**
     * 当前会话绑定到游戏的用户ID
     *
     * @return
     */
    public String getBingingUser() {
        // No storage fallback, unlike the other session getters.
        return bingingUser;
    }

    /**
     * 设置当前会话绑定在游戏的用户ID
     *
     * @param
     */
    public void setBingingUser(String bindingUser) {
        this.bingingUser = bindingUser;
    }

    /**
     * 获取当前用户的登录账号
     *
     * @return
     */
    public String getLoginAccount() {
        if (StringVerifyUtil.isEmpty(loginAccount) && loginDao != null && context != null) {
            loginAccount = loginDao.getLoginAccount(context);
        }
        return loginAccount;
    }

    /**
     * 设置当前用户的登录账号
     *
     * @param loginAccount
     */
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    /**
     * 获取用户是否绑定标识
     *
     * @return
     */
    public boolean isBind() {
        // Like getLoginStatus, reads storage on every call once context is set, replacing the
        // cached flag.
        if (loginDao != null && context != null) {
            isBind = loginDao.isBind(context);
        }
        return isBind;
    }

    /**
     * 设置用户绑定标识
     *
     * @param isBind
     */
    public void setBind(boolean isBind) {
        // Writes through, so the next isBind call reads back the same value from storage.
        this.isBind = isBind;
        if (loginDao != null && context != null) {
            loginDao.setIsBind(context, isBind);
        }
    }

    /**
     * 获取游戏与更换渠道内部认证的User Token
     *
     * @return
     */
    public String getGameToken() {
        if (StringVerifyUtil.isEmpty(gameToken) && loginDao != null && context != null) {
            gameToken = loginDao.getGameToken(context);
        }
        return gameToken;
    }

    /**
     * 设置登录游戏内部认证用Token
     *
     * @param gameToken
     */
    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    /**
     * 获取调用Google认证用的Token
     *
     * @return
     */
    public String getLoginToken() {
        if (StringVerifyUtil.isEmpty(loginToken) && loginDao != null && context != null) {
            loginToken = loginDao.getLoginToken(context);
        }
        return loginToken;
    }

    /**
     * 设置调用Google认证用的Token
     *
     * @param loginToken
     */
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * 获取登录谷歌的时间戳
     *
     * @return
     */
    public String getLoginTimeStamp() {
        if (StringVerifyUtil.isEmpty(loginTimeStamp) && loginDao != null && context != null) {
            loginTimeStamp = loginDao.getLoginTimeStamp(context);
        }
        return loginTimeStamp;
    }

    /**
     * 设置登录谷歌的时间戳
     *
     * @param loginTimeStamp
     */
    public void setLoginTimeStamp(String loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    // 获取服务器ID
    public String getServerId() {
        if (StringVerifyUtil.isEmpty(serverId) && loginDao != null && context != null) {
            serverId = loginDao.getServerId(context);
        }
        return serverId;
    }

    /**
     * 设置服务器ID
     *
     * @param serverId
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * 获取角色名称
     *
     * @return
     */
    public String getRoleName() {
        if (StringVerifyUtil.isEmpty(roleName) && loginDao != null && context != null) {
            roleName = loginDao.getRoleName(context);
        }
        return roleName;
    }

    /**
     * 设置角色名称
     *
     * @param roleName
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 获取角色ID
     *
     * @return
     */
    public String getRoleId() {
        if (StringVerifyUtil.isEmpty(roleId) && loginDao != null && context != null) {
            roleId = loginDao.getRoleId(context);
        }
        return roleId;
    }

    /**
     * 设置角色ID
     *
     * @param roleId
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * 获取角色的等级
     *
     * @return
     */
    public String getRoleLevel() {
        if (StringVerifyUtil.isEmpty(roleLevel) && loginDao != null && context != null) {
            roleLevel = loginDao.getRoleLevel(context);
        }
        return roleLevel;
    }

    /**
     * 设置角色的等级
     *
     * @param roleLevel
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * 获取当前SDK语言
     */
    public String getAppLanguage() {
        if (StringVerifyUtil.isEmpty(appLanguage) && loginDao != null && context != null) {
            appLanguage = loginDao.getAppLanguage(context);
        }
        return appLanguage;
    }

    /**
     * 设置当前SDK语言
     */
    public void setAppLanguage(String language) {
        // Writes through to storage, unlike the session setters such as setUserId.
        this.appLanguage = language;
        if (loginDao != null && context != null) {
            loginDao.setAppLanguage(context, language);
        }

    }

    /**
     * 获取当前SDK语言选中顺序
     */
    public int getAppLocale() {
        // 0 doubles as the not-loaded marker, so a stored choice of 0 triggers a LoginDao read on
        // every call.
        if (appLocale == 0 && loginDao != null && context != null) {
            appLocale = loginDao.getAppLocale(context);
        }
        return appLocale;
    }

    /**
     * 设置当前SDK语言选中顺序
     */
    public void setAppLocale(int appLocale) {
        this.appLocale = appLocale;
        if (loginDao != null && context != null) {
            loginDao.setAppLocale(context, appLocale);
        }
    }

    /**
     * 获取当前第三方平台
     */
    public String getThirdPlatform() {
        if (StringVerifyUtil.isEmpty(thirdPlatform) && loginDao != null && context != null) {
            thirdPlatform = loginDao.getThridPlatform(context);
        }
        return thirdPlatform;
    }

    /**
     * 设置当前第三方平台
     */
    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        if (loginDao != null && context != null) {
            loginDao.setThridPlatform(context, thirdPlatform);
        }
    }

    /**
     * 获取是否第一次运行
     *
     * @return
     */
    public int getFirstRunFlag() {
        // -1 is the not-loaded marker from the field declaration. Once any other value is loaded
        // or set, storage is not read again.
        if (firstRunFlag == -1 && loginDao != null && context != null) {
            firstRunFlag = loginDao.getFirstLoginFlag(context);
        }
        return firstRunFlag;
    }

    /**
     * 设置第一次运行标识
     *
     * @param flag
     */
    public void setFirstRunFlag(int flag) {
        firstRunFlag = flag;
        if (loginDao != null && context != null) {
            loginDao.setFirstLoginFlag(context, flag);
        }
    }

    /**
     * 获取deeplink flag
     *
     * @return
     */
    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1 && loginDao != null && context != null) {
            deeplinkFlag = loginDao.getDeeplinkFlag(context);
        }
        return deeplinkFlag;
    }

    /**
     * 设置deeplink flag
     */
    public void setDeeplinkFlag(Context context, int deeplinkFlag) {
        // Persists through the Context parameter, which shadows the field, so this writes to
        // storage even before init. The stored context plays no part here.
        this.deeplinkFlag = deeplinkFlag;
        if (loginDao != null && context != null) {
            loginDao.setDeeplinkFlag(context, deeplinkFlag);
        }
    }

    /**
     * 获取deeplink Url
     *
     * @return
     */
    public String getDeepLinkURL() {
        if (StringVerifyUtil.isEmpty(deepLinkURL) && loginDao != null && context != null) {
            deepLinkURL = loginDao.getDeeplinkUrl(context);
        }
        return deepLinkURL;
    }

    /**
     * 设置deeplink Url
     */
    public void setDeepLinkURL(Context context, String deepLinkUrl) {
        // Like setDeeplinkFlag, writes through the passed Context rather than the stored one.
        this.deepLinkURL = deepLinkUrl;
        if (loginDao != null && context != null) {
            loginDao.setDeeplinkUrl(context, deepLinkUrl);
        }
    }

    /**
     * 清除SDK内存信息
     */
    public void clearInfo(Context context) {
        resetUserInformation();
        // Reads the field, not getDeepLinkURL, so storage is not reloaded. resetUserInformation
        // leaves deepLinkURL alone, so it still holds whatever was set or loaded before. Example:
        // with no link cached, the flag becomes 0 and the URL empty, and both are stored. With a
        // cached link, both are left as they are.
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            setDeeplinkFlag(context,0);
            setDeepLinkURL(context, "");
        }
        // Goes through the stored context, so the 0 reaches storage only after init. The in-memory
        // flag becomes 0 either way, which also stops getFirstRunFlag from reloading.
        setFirstRunFlag(0);
    }

}
