/*
 * Holds one process-wide cache of the signed-in user's binding flags, names, accounts and display
 * name, filled lazily from GlobalLoginDao. Each getter returns its cached string, and when that
 * string is empty and both a context and the DAO are present, it asks the DAO for the value and
 * keeps the answer. init must run before any lazy loading can happen, because the context is only
 * set there. Setters and resetUserInformation overwrite the cache, and a field left empty is
 * fetched again on its next read.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

public class GlobalUserInformation {

    public static final String TAG = GlobalUserInformation.class.getSimpleName();

    /**
     * Volatile so the double-checked creation in getInstance never hands another thread a partly
     * built object.
     */
    private volatile static GlobalUserInformation instance;
    /**
     * Zero-length array used only as the monitor guarding creation of the instance.
     */
    private static byte[] lock = new byte[0];

    private GlobalUserInformation() {
        if (mLoginDao == null) {
            mLoginDao = GlobalLoginDao.getInstance();
        }
    }

    public static GlobalUserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // The second null test inside the lock stops two threads that both saw null
                // outside it from each creating an instance.
                if (instance == null) {
                    instance = new GlobalUserInformation();
                }
            }
        }

        return instance;
    }

    private Context mContext;
    private GlobalLoginDao mLoginDao;
    private boolean isInit = Boolean.FALSE;

    public void init(Context context) {
        if (mContext == null) {
            // Only the first context is kept, reduced to the application context so the singleton
            // does not hold on to an Activity; later calls with another context change nothing.
            mContext = context.getApplicationContext();
        }

        if (mLoginDao == null) {
            mLoginDao = GlobalLoginDao.getInstance();
        }

        if (!isInit) {

        }

    }

    /**
     * Setting every field to "" sends each getter's next call back to the DAO. For example, after
     * a reset, getGpName() calls mLoginDao.getGPName(context) once init has supplied a context.
     */
    public void resetUserInformation() {
        isBindGooglePlay = "";
        isBindFacebook = "";
        isBindTwitter = "";
        gpName = "";
        fbName = "";
        twName = "";
        gpAccount = "";
        fbAccount = "";
        twAccount = "";
        displayName = "";
    }

    /**
     * An empty string means not loaded yet, so a DAO answer that is itself empty is fetched again
     * on every read.
     */
    private String isBindGooglePlay = "";
    private String isBindFacebook = "";
    private String isBindTwitter = "";
    private String gpName = "";
    private String fbName = "";
    private String twName = "";
    private String gpAccount = "";
    private String fbAccount = "";
    private String twAccount = "";
    private String displayName;

    /**
     * Loads from the DAO only while the cache is empty and a context is set; before init it
     * returns the cached value as it is.
     */
    public String isBindGooglePlay() {
        if (StringVerifyUtil.isEmpty(isBindGooglePlay) && mContext != null && mLoginDao != null) {
            isBindGooglePlay = mLoginDao.isBindGooglePlay(mContext);
        }
        return isBindGooglePlay;
    }

    /**
     * Setting an empty value makes the next isBindGooglePlay() call go back to the DAO.
     */
    public void setBindGooglePlay(String isBindGooglePlay) {
        this.isBindGooglePlay = isBindGooglePlay;
    }

    public String isBindFacebook() {
        if (StringVerifyUtil.isEmpty(isBindFacebook) && mContext != null && mLoginDao != null) {
            isBindFacebook = mLoginDao.isBindFacebook(mContext);
        }
        return isBindFacebook;
    }

    public void setBindFacebook(String isBindFacebook) {
        this.isBindFacebook = isBindFacebook;
    }

    public String isBindTwitter() {
        if (StringVerifyUtil.isEmpty(isBindTwitter) && mContext != null && mLoginDao != null) {
            isBindTwitter = mLoginDao.isBindTwitter(mContext);
        }
        return isBindTwitter;
    }

    public void setBindTwitter(String isBindTwitter) {
        this.isBindTwitter = isBindTwitter;
    }

    public String getGpName() {
        if (StringVerifyUtil.isEmpty(gpName) && mContext != null && mLoginDao != null) {
            gpName = mLoginDao.getGPName(mContext);
        }
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getFbName() {
        if (StringVerifyUtil.isEmpty(fbName) && mContext != null && mLoginDao != null) {
            fbName = mLoginDao.getFBName(mContext);
        }
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getTwName() {
        if (StringVerifyUtil.isEmpty(twName) && mContext != null && mLoginDao != null) {
            twName = mLoginDao.getTWName(mContext);
        }
        return twName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    public String getGpAccount() {
        if (StringVerifyUtil.isEmpty(gpAccount) && mContext != null && mLoginDao != null) {
            gpAccount = mLoginDao.getGPAccount(mContext);
        }
        return gpAccount;
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    public String getFbAccount() {
        if (StringVerifyUtil.isEmpty(fbAccount) && mContext != null && mLoginDao != null) {
            fbAccount = mLoginDao.getFBAccount(mContext);
        }
        return fbAccount;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }

    public String getTwAccount() {
        if (StringVerifyUtil.isEmpty(twAccount) && mContext != null && mLoginDao != null) {
            twAccount = mLoginDao.getTWAccount(mContext);
        }
        return twAccount;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }

    public String getDisplayName() {
        if (StringVerifyUtil.isEmpty(displayName) && mContext != null && mLoginDao != null) {
            displayName = mLoginDao.getDisPlayName(mContext);
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
