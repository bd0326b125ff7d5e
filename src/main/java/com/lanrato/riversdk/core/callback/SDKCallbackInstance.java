/*
 * Keeps one process-wide registry that maps each SDKCallbackType to the BaseCallback a caller
 * registered for it. The game registers handlers through setCallback. SDK code looks a handler up
 * with getCallback when an event of that type finishes.
 */
package com.lanrato.riversdk.core.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * SDKCallbackInstance
 * 相关接口和事件回调管理类
 *
 */

public class SDKCallbackInstance {

    private volatile static SDKCallbackInstance instance;
    /**
     * Static, so every reference to the singleton shares the same registrations; a second
     * setCallback for the same type replaces the earlier one.
     */
    private static Map<SDKCallbackType,BaseCallback> mCallbackMap = new HashMap<SDKCallbackType,BaseCallback>();

    public static SDKCallbackInstance getInstance(){
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public void setCallback(SDKCallbackType type,BaseCallback callback){
        if(type == null){
            throw new RuntimeException("SDKCallbackType is null!");
        } else if (callback == null){
            throw new RuntimeException("callback is null!");
        }
        mCallbackMap.put(type,callback);
    }

    public BaseCallback getCallback(SDKCallbackType type){
        if(type == null){
            throw new RuntimeException("SDKCallbackType is null!");
        }
        // A type with no registration yields a fresh do-nothing callback, so callers can invoke
        // the hooks without a null check.
        if(mCallbackMap.containsKey(type) && mCallbackMap.get(type) != null) {
            return mCallbackMap.get(type);
        } else {
            return new BaseCallback(){
                public void onViewShow(){}
                public void onViewDismiss(){}
                public void onResult(int result, Map<String, String> resultExt){}
            };
        }
    }

    public enum SDKCallbackType {
        BIND,
        UNBIND,
        FAQ,
        INIT,
        LOGIN,
        LOGOUT,
        SWITCH,
        NOTICE,
        PURCHASE,
        SHARE,
        USERCENTER,
        WEBVIEW,
        GET_SKUDETAIL,
        FB_SOCIAL;
    }
}
