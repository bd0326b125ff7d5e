/*
 * Persists the purchase context of the current order in one shared-preferences store, named by
 * RIVERSDK_PURCHASE_SP_STORAGE, through ApplicationPrefUtils. Each named setter and getter pair
 * shares a fixed PREF_ key, and the string getters return "" when nothing has been stored. The
 * SharePrefUtil overrides at the bottom are the only code that touches the store, so every other
 * method writes to the same store name. The class keeps no state of its own; each call reads or
 * writes the store.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class PurchaseDao implements SharePrefUtil {
    public static final String TAG = "PurchaseDao";

    protected static String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";
    public PurchaseDao() {
    }

    public void setCpOrderId(Context context, String cpOrderId) {
        setString(context, "PREF_CP_ORDERID", cpOrderId);
    }

    public String getCpOrderId(Context context) {
        return getString(context, "PREF_CP_ORDERID", "");
    }

    public void setRemark(Context context, String remark) {
        setString(context, "PREF_REMARK", remark);
    }

    public String getRemark(Context context) {
        return getString(context, "PREF_REMARK", "");
    }

    /**
     * The server id lives under the PREF_SERVER_CODE key.
     */
    public String getServerId(Context context) {
        String serverId = getString(context, "PREF_SERVER_CODE", "");
        return serverId;
    }

    public void setServerId(Context context, String serverId) {
        setString(context, "PREF_SERVER_CODE", serverId);
    }

    public String getRoleId(Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    public void setRoleId(Context context, String roleId) {
        setString(context, "PREF_ROLE_ID", roleId);
    }

    public String getRoleName(Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }

    public void setRoleName(Context context, String roleName) {
        setString(context, "PREF_ROLE_NAME", roleName);
    }

    public String getRoleLevel(Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    public void setRoleLevel(Context context, String roleLevel) {
        setString(context, "PREF_ROLE_LEVEL", roleLevel);
    }

    public String getProductId(Context context) {
        return getString(context, "PREF_PRODUCTID", "");
    }

    public void setProductId(Context context, String productId) {
        setString(context, "PREF_PRODUCTID", productId);
    }

    public void setThridPaymentStatus(Context context, boolean thridPaymentStatus) {
        setBool(context, "PREF_THRIDPAYMENT_STATUS", thridPaymentStatus);
    }

    /**
     * Reads false when the status has never been set.
     */
    public boolean getThridPaymentStatus(Context context) {
        return getBool(context, "PREF_THRIDPAYMENT_STATUS", false);
    }

    public void setUpgradeBill(Context context, boolean upgrade) {
        setBool(context, "PREF_UPGRADE_BILL", upgrade);
    }

    public boolean getUpgradeBill(Context context) {
        return getBool(context, "PREF_UPGRADE_BILL", false);
    }

    // 用于首次充值判断
    public void setFirstPurchase(Context context, boolean isFirstPurchase) {
        setBool(context, "PREF_FIRST_PURCHASE", isFirstPurchase);
    }

    /**
     * Defaults to true, so an empty store reports a first purchase until setFirstPurchase(false)
     * is called. PurchaseAnalyzeHandlerImpl relies on this to log its event once.
     */
    public boolean getFirstPurchase(Context context) {
        return getBool(context, "PREF_FIRST_PURCHASE", true);
    }

    /**
     * Takes the caller's key as is and writes it to the same store as the PREF_ entries, so a key
     * equal to one of those overwrites that value.
     */
    public void setProductInfo(Context context, String key, String info) {
        setString(context, key, info);
    }

    public String getProductInfo(Context context, String key) {
        // Returns "" when nothing is stored under the key.
        String productInfo = getString(context, key, "");
        return productInfo;
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        // Every typed accessor above goes through these overrides, which tie each read and write
        // to the purchase store.
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, "");
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Writes the whole bundle into the purchase store; ApplicationPrefUtils decides how its
        // entries become preference keys.
        ApplicationPrefUtils.setBundle(context, RIVERSDK_PURCHASE_SP_STORAGE, bundle);
    }
}
