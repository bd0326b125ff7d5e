/*
 * Reports the display's pixel size, read from the context's resources, as a single width-by-height
 * string.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class DisPlayUtil {

    /**
     * 屏幕分辨率 "width*height" in pixels, e.g. "1080*1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width always comes first.
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
