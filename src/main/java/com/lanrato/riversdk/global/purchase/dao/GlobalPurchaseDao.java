/*
 * Provides one shared GlobalPurchaseDao, created on first use with double-checked locking on the
 * class object, with all storage behaviour inherited from PurchaseDao.
 */
package com.lanrato.riversdk.global.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

public class GlobalPurchaseDao extends PurchaseDao{
    public static final String TAG = GlobalPurchaseDao.class.getSimpleName();
    private static volatile GlobalPurchaseDao instance;


    private GlobalPurchaseDao() {
    }

    public static GlobalPurchaseDao getInstance() {
        if (instance == null) {
            synchronized (GlobalPurchaseDao.class) {
                if (instance == null) {
                    instance = new GlobalPurchaseDao();
                }
            }
        }
        return instance;
    }
}
