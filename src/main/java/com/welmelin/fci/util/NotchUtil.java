/*
 * Checks whether the current Unity activity's device has a display cutout by running
 * device-specific checks in a fixed order and returning at the first match. The result is -1 when
 * nothing matches. A matching check returns 0, except the hasNotchInHuawei branch, which returns a
 * value taken from a system class. Each check reaches system classes or resources through
 * reflection or resource lookup. A missing activity or any exception turns into false or 0, so the
 * probe falls through to the next check.
 */
package com.welmelin.fci.util;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchUtil {

    public static int hasDeviceNotch() {
        if (hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return 0;
        } else if (hasNotchInHuawei()) {
            // This is the second element of the array from getNotchSize. It is 0 if reflection
            // fails, so a device that reports a notch can still get 0 here.
            return getWidthInHuawei();
        } else if (hasNotchInVivo()) {
            return 0;
        } else if (hasNotchInXiaoMi()) {
            return 0;
        }
        return -1;// 未发现刘海
    }

    static boolean hasNotchInVivo(){
        boolean ret = false;
        try{
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null){
                return false;
            }
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport",int.class);
            // The class object is passed as the receiver because the method is invoked statically.
            // The flag argument is passed as given.
            ret = (boolean)get.invoke(ftFeature,0x00000020);
        }catch (Exception e){
        }
        return ret;
    }

    static boolean hasSystemFeature(String name){
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null){
            try{
                return activity.getPackageManager().hasSystemFeature(name);
            }catch (Exception e){
            }
        }
        return false;
    }

    static boolean hasNotchInHuawei(){
        boolean ret = false;
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null){
                return false;
            }
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean)get.invoke(HwNotchSizeUtil);
        }
        catch (Exception e){
        }
        return ret;
    }

    static boolean hasNotchInXiaoMi(){
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null){
            return false;
        }
        // Only the presence of the dimen resource matters, not its value. getIdentifier returns 0
        // when the resource is absent.
        int resourceId = activity.getResources().getIdentifier("notch_height","dimen","android");
        if (resourceId > 0){
           return true;
        }
        return false;
    }

    static int getWidthInHuawei(){
        // This placeholder is replaced by the reflected result and is never read when the call
        // fails.
        int [] ret = new int[]{0,0};
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null){
                return 0;
            }
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            return ret[1];
        }
        catch (Exception e){
        }
        return 0;
    }
}
