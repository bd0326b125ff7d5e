/*
 * Static Android helpers that do several jobs: check permissions, read the advertising id by
 * reflection, guard Activity and Dialog lifecycles, copy text to the clipboard, resolve cache
 * directories, debounce clicks, and convert between JSON strings, Maps and Bundles.
 * getCacheDirectory tries the external-storage helper first and falls back to the internal one
 * only when that returns null. The only mutable state is lastClickTime, which isFastClick reads
 * and overwrites on every call across the whole process.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {
    public static final String TAG = "CommonUtils";
    /**
     * 最小点击间隔时间
     */
    private static final int MIN_DELAY_TIME = 1000;
    /**
     * 上一次点击时间
     */
    private static long lastClickTime;

    /**
     * Returns the current epoch time in milliseconds as a decimal string.
     */
    public static final String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean checkPermission(Context context, String permission){
        // checkCallingOrSelfPermission reports granted if either the calling process or this app
        // holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取Google广告id
     */
    public static String getGoogleAdvertisingId(Context context) {
        String googleAdvertisingId = "";
        try {
            // Class.forName throws, rather than returning null, when the Play services class is
            // absent. Control then goes to the catch block and the method returns the empty
            // string.
            if (Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient") != null) {
                Class advertisingApiClass = Class.forName("com.lanrato.riversdk.common.utils.GoogleAdvertisingApi");
                Method advertising = advertisingApiClass.getDeclaredMethod("getPlayAdId", Context.class);
                // Any failure in the reflective lookup or in the invoked method is caught below,
                // so callers get "" instead of an exception.
                googleAdvertisingId = (String) advertising.invoke(advertisingApiClass, context);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getGoogleAdvertisingId google-play-services_lib not available " + e.getMessage());
        }
        return googleAdvertisingId;
    }

    public static boolean isValidActivity(Activity activity){
        if( activity == null ){
            LogHelper.e(TAG,"isValidActivity Activity is null!");
            return false;
        }else if( Build.VERSION.SDK_INT >= 17 ){
            if( activity.isFinishing() || activity.isDestroyed() ){
                LogHelper.e(TAG,"isValidActivity Activity is invalid. " + activity +" isFinishing-->"+activity.isFinishing()+" isDestroyed-->"+activity.isDestroyed());
                return false;
            }
        }else if( activity.isFinishing() ){
            LogHelper.e(TAG,"isValidActivity Activity is invalid. " + activity +" isFinishing-->"+activity.isFinishing());
            return false;
        }
        return true;
    }

    /**
     * 关闭Dialog的唯一方法
     */
    public static void dismissWithCheck(Dialog dialog){
        if( dialog != null && dialog.isShowing() ){
            // Dialogs usually hold a ContextThemeWrapper around their Activity. getBaseContext
            // unwraps it so the Activity's lifecycle can be checked before dismissing.
            ContextWrapper contextWrapper = (ContextWrapper)dialog.getContext();
            Context context = contextWrapper.getBaseContext();
            if( context instanceof Activity ){
                if( Build.VERSION.SDK_INT >= 17 ){
                    if( !((Activity)context).isFinishing() && !((Activity)context).isDestroyed() ){
                        dismissWithTryCatch(dialog);
                    }
                }else if( !((Activity)context).isFinishing()){
                    dismissWithTryCatch(dialog);
                }
            }else {
                dismissWithTryCatch(dialog);
            }
        }
    }

    private static void dismissWithTryCatch(Dialog dialog) {
        try
        {
            // dismiss can throw IllegalArgumentException when the window is no longer attached.
            // Every exception from it is swallowed, so callers never see a failure.
            dialog.dismiss();
        }
        catch (final IllegalArgumentException e)
        {
        }
        catch (final Exception e)
        {
        }
    }


    /**
     * 方法功能说明: 文本拷贝到粘贴板
     */
    public static void copy2Clipboard(Context context, String text){
        // Text that StringVerifyUtil treats as empty leaves the clipboard untouched.
        if( StringVerifyUtil.isNotEmpty( text )){
            // ClipData and the content ClipboardManager arrived in HONEYCOMB (API 11). Older
            // releases use the deprecated android.text variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", text);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        }
    }


    /**
     * 先获取sdCard目录，如果sdCard不存在或者挂载失败，
     * 再尝试获取内部存储目录
     */
    public static File getCacheDirectory(Context context, String directoryName) {
        // External storage is preferred. Internal storage is used only when the external helper
        // returns null, which happens when the media is not mounted.
        File cacheDirectory = getExternalCacheDirectory(context, directoryName);
        if (cacheDirectory == null) {
            cacheDirectory = getInternalCacheDirectory(context, directoryName);
        }

        if( cacheDirectory == null ){
            LogHelper.e(TAG,"getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        }else{
            // The directory is returned even when mkdirs fails, so a caller that needs it on disk
            // must check exists() itself.
            if (!cacheDirectory.exists()) {
                if (!cacheDirectory.mkdirs()) {
                    LogHelper.e(TAG,"getCacheDirectory fail ,the reason is make directory fail !");
                }
            }
        }
        return cacheDirectory;
    }

    /**
     * 获取SD卡缓存目录
     */
    public static File getExternalCacheDirectory(Context context, String directoryName) {
        File cacheDirectory = null;
        // is sd card write usable
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An empty name gives the app's external cache dir. A non-empty name gives
            // getExternalFilesDir(name), which sits under files/, not cache/.
            if (StringVerifyUtil.isEmpty(directoryName)) {
                cacheDirectory = context.getExternalCacheDir();
            } else {
                cacheDirectory = context.getExternalFilesDir(directoryName);
            }
            if (cacheDirectory == null) {
                // Fallback when the context gives no directory. With package "pkg" and name "logs"
                // this is Android/data/pkg/cache/logs; an empty or null name ends the path at cache/.
                cacheDirectory = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + (directoryName == null ? "" : directoryName));
            }

            if( cacheDirectory == null ){
                LogHelper.e(TAG,"getExternalDirectory fail ,the reason is sdCard unknown exception !");
            }else{
                if (!cacheDirectory.exists()) {
                    if (!cacheDirectory.mkdirs()) {
                        LogHelper.e(TAG,"getExternalDirectory fail ,the reason is make directory fail !");
                    }
                }
            }
        } else {
            // Returning null here is the signal that makes getCacheDirectory fall back to internal
            // storage.
            LogHelper.e(TAG,"getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return cacheDirectory;
    }

    /**
     * 获取内存储存器空间
     */
    public static File getInternalCacheDirectory(Context context, String directoryName) {
        File cacheDirectory;
        if (StringVerifyUtil.isEmpty(directoryName)) {
            cacheDirectory = context.getCacheDir();
        } else {
            // Named directories are created under files/ rather than cache/. The system does not
            // clear them when it frees cache space.
            cacheDirectory = new File(context.getFilesDir(), directoryName);
        }
        if (!cacheDirectory.exists()) {
            if (!cacheDirectory.mkdirs()) {
                LogHelper.e(TAG,"getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return cacheDirectory;
    }

    /**
     * 方法功能说明 : 判断点击按钮过快
     * @return boolean
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Example: last call at 5000 ms and this call at 5800 ms gives 800 < 1000, so the result
        // is true. The timestamp is still updated, so taps every 800 ms keep returning true until
        // a gap of 1000 ms or more occurs.
        if ((curClickTime - lastClickTime) < MIN_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }


    /**
     * 将json格式的字符串转换成map对象
     */
    public static Map<String, String> jsonString2Map(String jsonString) {
        String key = null;
        String value = null;

        Map<String, String> jsonMap = new HashMap<String, String>();

        //Not support JSON nesting
        if (StringVerifyUtil.isEmpty(jsonString)) {
            LogHelper.w(TAG, "the jsonString is null!");
            return jsonMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            //对JSONObject的数据进行遍历,jsonObject.keys()得到的是JSONObject对象所有keys的集合
            Iterator<?> it = jsonObject.keys();
            while (it.hasNext()) {
                key = it.next().toString();
                // optString turns numbers and booleans into their text, and nested objects or
                // arrays into their JSON text.
                value = jsonObject.optString(key);
                jsonMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns an empty map, the same result as empty input, so callers
            // cannot tell the two cases apart.
            jsonMap.clear();
        }

        return jsonMap;
    }


    /**
     * 将map对象转化成json格式的字符串
     */
    public static String map2JSONString(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        String jsonStr = "";
        // Null or empty input yields "" rather than "{}".
        if( params == null || params.size() == 0 ){
            return jsonStr;
        }
        try {
            for (Object key : params.keySet()) {
                String keyStr = key.toString();
                // A null value is stored as the four-letter string "null", not JSONObject.NULL.
                // For example, {a=null} serializes as {"a":"null"}.
                jsonObject.put(keyStr, params.get(keyStr) == null ? "null" : params.get(keyStr));
            }
        } catch (Exception e) {
            // An exception partway through keeps the keys already added, and they are still
            // serialized below.
            e.printStackTrace();
        }
        jsonStr = jsonObject.toString();
        return jsonStr;
    }


    /**
     * 方法功能说明: 把Bundle 变量转化成JSONString 字符串
     */
    public static String bundle2JSONString(Bundle extData){
        JSONObject jsonObject = new JSONObject();
        String jsonStr = "";
        // As with the Map version, a null or empty Bundle yields "" rather than "{}".
        if( extData == null || extData.size() == 0 ){
            return jsonStr;
        }
        try {
            for (Object key : extData.keySet()) {
                String keyStr = key.toString();
                // Every non-null value is converted with toString, so an int 5 becomes "5" and a
                // nested Bundle becomes its toString text, not a JSON object.
                jsonObject.put(keyStr, extData.get(keyStr) == null ? "null" : extData.get(keyStr).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonStr = jsonObject.toString();
        return jsonStr;
    }

}
