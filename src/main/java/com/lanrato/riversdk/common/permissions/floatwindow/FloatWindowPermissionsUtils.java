/*
 * Checks and requests the overlay (floating window) permission for a package, choosing the route
 * by Android version and ROM. Below API 23 each public method asks RomUtils which ROM is running
 * and delegates to the matching ROM helper. On API 23 and above, or when no ROM check matches, the
 * check falls to commonROMPermissionCheck, while a request reaches commonROMPermissionApply only
 * on API 23 and above. The common path reaches Settings.canDrawOverlays and
 * ACTION_MANAGE_OVERLAY_PERMISSION through reflection.
 */
package com.lanrato.riversdk.common.permissions.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanrato.riversdk.common.permissions.floatwindow.rom.HuaweiUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.MeizuUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.MiuiUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.OppoUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.QikuUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 浮窗权限相关的工具类
 */
public class FloatWindowPermissionsUtils {

    private static final String TAG = "FWPermissionsUtils";


    //检查权限
    public static boolean checkPermission(Context context, String pkgName) throws Exception {
        // Below API 23 the ROM helpers are tried in this fixed order, so the first RomUtils check
        // that matches decides the result.
        if (Build.VERSION.SDK_INT < 23) {
            //6.0以下的特殊处理
            if (RomUtils.checkIsMiuiRom()) {
                return MiuiUtils.checkFloatWindowPermission(context, pkgName);
            } else if (RomUtils.checkIsMeizuRom()) {
                return MeizuUtils.checkFloatWindowPermission(context, pkgName);
            } else if (RomUtils.checkIsHuaweiRom()) {
                return HuaweiUtils.checkFloatWindowPermission(context, pkgName);
            } else if(RomUtils.checkIs360Rom()){
                return QikuUtils.checkFloatWindowPermission(context, pkgName);
            }else if(RomUtils.checkIsOppoRom()){
                return OppoUtils.checkFloatWindowPermission(context, pkgName);
            }
        }
        // Reached on API 23 and above, and also below 23 when none of the ROM checks matched.
        return commonROMPermissionCheck(context, pkgName);
    }

    private static boolean commonROMPermissionCheck(Context context, String pkgName) {
        // When checkIsMeizuRom matches, its helper decides even on API 23 and above, ahead of the
        // platform call.
        if (RomUtils.checkIsMeizuRom()) {
            return MeizuUtils.checkFloatWindowPermission(context, pkgName);
        } else {
            // Defaults to granted, so the result stays true below API 23 on an unrecognised ROM
            // and whenever the reflective call throws.
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Class clazz = Settings.class;
                    // Resolved by reflection rather than called directly; the null receiver in
                    // invoke works because canDrawOverlays is static.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            return result;
        }
    }

    //申请权限
    public static void applyPermission(Context context, String pkgName) throws Exception {
        // Below API 23 with no matching ROM, nothing happens and no settings screen opens.
        if (Build.VERSION.SDK_INT < 23) {
            if (RomUtils.checkIsMiuiRom()) {
                MiuiUtils.applyMiuiPermission(context, pkgName);
            } else if (RomUtils.checkIsMeizuRom()) {
                MeizuUtils.applyPermission(context, pkgName);
            } else if (RomUtils.checkIsHuaweiRom()) {
                HuaweiUtils.applyPermission(context, pkgName);
            } else if(RomUtils.checkIs360Rom()){
                QikuUtils.applyPermission(context, pkgName);
            }else if(RomUtils.checkIsOppoRom()){
                OppoUtils.applyOppoPermission(context, pkgName);
            }
        } else {
            commonROMPermissionApply(context, pkgName);
        }
    }

    private static void commonROMPermissionApply(Context context, String pkgName) throws NoSuchFieldException, IllegalAccessException {
        if (RomUtils.checkIsMeizuRom()) {
            MeizuUtils.applyPermission(context, pkgName);
        } else if (Build.VERSION.SDK_INT >= 23) {
            commonROMPermissionApplyInternal(context, pkgName);
        }
    }

    public static void commonROMPermissionApplyInternal(Context context, String pkgName) throws NoSuchFieldException, IllegalAccessException {
        // Reads the action string from the static field; a missing field throws
        // NoSuchFieldException, which propagates to the caller.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        // NEW_TASK is required when the context is not an Activity, since starting an activity
        // from such a context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI opens the settings page for that one app, e.g. package:com.example.app.
        intent.setData(Uri.parse("package:" + pkgName));
        context.startActivity(intent);
    }
}
