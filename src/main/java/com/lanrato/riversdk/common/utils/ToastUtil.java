package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    /**
     * Shows the text as a short toast. Nothing is shown for a null context or an empty text.
     */
    public static void toastByData(Context context, String msg) {
        if (context == null || StringVerifyUtil.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource with this name from the app's package.
     */
    public static void toastByResName(Context context, String resName) {
        if (context == null) {
            return;
        }
        toastByData(context, context.getString(ResourceUtils.getStringId(context, resName)));
    }
}
