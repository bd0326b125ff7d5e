/*
 * Base class for the named steps of a purchase chain. Each subclass implements run, which receives
 * the chain and the previous step's output typed as T, and then either calls proceed or ends the
 * flow through the listener. The static helpers give the steps shared failure callbacks with fixed
 * codes and texts.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;

import java.util.Map;

/**
 * Action基类
 * @param <T>
 */
public abstract class PurchaseNameAction<T> {
    public final String name;

    public PurchaseNameAction(String name) {
        this.name = name;
    }

    /**
     * 请求网络错误
     */
    public static void netErrorCallback(Context context, PurchaseListener listener){
        // Both network-error helpers use code 10009 and the r1_network_error string resource
        // looked up by name. This one reports through onFailure, and the overload below reports
        // through onError with extra data.
        listener.onFailure(10009, context.getString(ResourceUtils.getStringId(context, "r1_network_error")));
    }

    /**
     * 请求网络错误
     */
    public static void netErrorCallback(Context context, Map<String, Object> extra, PurchaseListener listener){
        listener.onError(10009, context.getString(ResourceUtils.getStringId(context, "r1_network_error")), extra);
    }

    /**
     * 未知错误
     */
    public static void unKnownErrorCallback(int errorCode, PurchaseListener listener){
        // The caller chooses the code; the message is fixed.
        listener.onFailure(errorCode, "unknown error! please retry!");
    }

    public abstract void run(Chain chain, T t);

    public interface Chain{
        void proceed(Object data);
        /**
         * Variant with an explicit position, used by the steps to jump ahead to a named step or to
         * run a step again.
         */
        void proceed(Object data, int index);
    }
}
