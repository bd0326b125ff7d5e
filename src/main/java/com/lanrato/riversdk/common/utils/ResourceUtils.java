package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * 按名字查找应用自身包中的资源，SDK 不直接引用 R 类。
 * Every getter returns 0 when the name is not found, and Resources throws for an id of 0.
 */
public class ResourceUtils {
    public static final String TAG = "ResourceUtils";

    private static int getId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogHelper.w(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /**
     * 控件 id
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    /**
     * declare-styleable 的属性数组，如 "Global37VerifyEditText"。Styleables are not in the resource
     * table, so they are read from the app's R$styleable class; null when it is not found.
     */
    public static int[] getStyleableArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * 属性在 styleable 数组中的下标，如 "Global37VerifyEditText_hintText"; 0 when not found.
     */
    public static int getStyleableId(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The R class sits in the application id's package, or, when the build gives R its own
     * package, in the package of the Application class.
     */
    private static Object getStyleableField(Context context, String name) {
        String[] packages = {context.getPackageName(),
                context.getApplicationContext().getClass().getPackage().getName()};
        for (String pkg : packages) {
            try {
                Field field = Class.forName(pkg + ".R$styleable").getField(name);
                return field.get(null);
            } catch (Exception e) {
                // try the next package
            }
        }
        LogHelper.w(TAG, "styleable not found: " + name);
        return null;
    }
}
