/*
 * Offers static entry points through which Unity can query device, app and locale facts, check
 * files, save images and manage local notifications. Most methods read UnityPlayer.currentActivity
 * and return a neutral value such as null, false, 0 or an empty string when it is unset.
 * Asynchronous results go back to Unity through UnitySendMessage on the object named in
 * unityNativeInterface. The notification calls print and swallow their exceptions.
 */
package com.welmelin.fci;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welmelin.fci.notification.NotificationHelper;
import com.welmelin.fci.notification.NotificationMessage;
import com.welmelin.fci.util.ImageHelper;
import com.welmelin.fci.util.NotchUtil;
import com.welmelin.fci.util.PerformanceUtil;
import com.welmelin.fci.util.SimulatorUtils;
import com.unity3d.player.UnityPlayer;

import iap.iapbase.IAPBase;

import java.io.File;
import java.io.InputStream;

/**
 * Unity代码调用
 *     UnityPlayer.UnitySendMessage("(Singleton)_NativeInterface", method_name, method_args)
 *     其中，args必须是String类型
 *
 *     Unity => Java层使用AndroidJavaClass("com.welmelin.fci.NativeInterface").CallStatic(method_name, method_args)
 *     其中method_name、method_args均为String类型
 */

public class NativeInterface {
    private static final String unityNativeInterface = "(Singleton)_NativeInterface";

	/**
	 * 保存配置文件或其它安全性文件的路径(不在sdcard中)
	 */
    public static String External_SecureDataPath() {
        Activity unityActivity = UnityPlayer.currentActivity;
        // Path of the internal files directory, or null when no activity is current.
        return unityActivity != null ? unityActivity.getFilesDir().getPath() : null;
    }

	/**
	 * 检查文件是否存在（包括assets、sdcard）
	 */
    public static boolean External_DoesAssetExist(String filePath) {
		int prefixIndex = filePath.indexOf("!/assets/");
		boolean result=false;
		try {
			InputStream in = null;
			if (prefixIndex > 0) {
				// android.resource://com.google.googlenav/!/assets/
				String assetPath = filePath.substring(prefixIndex + 9);
				in = UnityPlayer.currentActivity.getAssets().open(assetPath);
			} else {
				File file=new File(filePath);
				result=file.exists() && file.isDirectory() == false;
			}
			
			// An asset that opens counts as present even if closing it fails; a failure to open
			// lands in the outer catch and gives false.
			if ( in != null ) {
				result=true;
				try {
					in.close();
				}
				catch( Exception e ) { result=true; }
			}
		} catch (Exception e) {
			result=false;
		}
		return result;
    }

	/**
	 * 读取AndroidManifest中的app version name / version code，格式为 ${version name}.${version code}
	 */
    public static String External_GetAppVersion() {
        Activity unityActivity = UnityPlayer.currentActivity;
        String format = "%s.%d";
		if (unityActivity != null) {
            try {
                PackageInfo packageInfo =
                        unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0);
                // A version name of "1.2" with version code 34 yields "1.2.34"; the result is null
                // when there is no activity or the package lookup fails.
                return String.format(format, packageInfo.versionName, packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static double External_GetPerformanceScore() {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity != null) {
            return PerformanceUtil.calculatePerformanceScore(unityActivity);
        }
        // The 0.0 here and the 0 in External_GetDeviceMemory are fallbacks for when there is no
        // activity, not measured values.
        return 0.0;
    }

    public static long External_GetDeviceMemory() {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity != null) {
            return PerformanceUtil.getTotalMemory(unityActivity);
        }
        return 0l;
    }

    public static String External_GetModel() {
        return Build.MODEL;
    }

    /**
     * Passes NotchUtil's integer result through unchanged.
     */
    public static int External_GetNotch() {
        return NotchUtil.hasDeviceNotch();
    }

    public static void External_SaveToAlbum(String url, final String successEvent, final String failureEvent) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity == null) return;
        // Both outcomes send BroadcastEvent with the caller's event name as the argument, and the
        // failure message is dropped. With no activity, the method returns without sending either
        // event.
        ImageHelper.setCallback(new ImageHelper.Callback() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(unityNativeInterface, "BroadcastEvent", successEvent);
            }

            @Override
            public void onFailure(String msg) {
                UnityPlayer.UnitySendMessage(unityNativeInterface, "BroadcastEvent", failureEvent);
            }
        });
        ImageHelper.shareToSystemAlbum(unityActivity, url);
    }

    public static void External_ReportWorldId(String worldId) {
        // Hands the world id straight to the purchase library singleton.
        IAPBase.Instance().setWorldId(worldId);
    }

    public static boolean External_IsInSimulator() {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity == null) return false;
        return SimulatorUtils.isSimulator(unityActivity);
    }

    public static void External_AddLocalNotification(final String encodeMessage) {
        try {
            Activity unityActivity = UnityPlayer.currentActivity;
            if (unityActivity == null) return;
            // Any exception from building the NotificationMessage or scheduling it is caught and
            // printed.
            NotificationHelper.addLocalNotification(unityActivity, new NotificationMessage(encodeMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void External_ClearCurrentShownNotification() {
        try {
            Activity unityActivity = UnityPlayer.currentActivity;
            if (unityActivity == null) return;
            NotificationHelper.clearCurrentNotification(unityActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one notification by the given id; like the other notification calls, it does nothing
     * when there is no activity.
     */
    public static void External_ClearNotification(final int localNotificationId ) {
        try {
            Activity unityActivity = UnityPlayer.currentActivity;
            if (unityActivity == null) return;
            NotificationHelper.clearLocalNotification(unityActivity,localNotificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void External_ClearLocalNotifications() {
        try {
            Activity unityActivity = UnityPlayer.currentActivity;
            if (unityActivity == null) return;
            NotificationHelper.clearLocalNotifications(unityActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String External_GetLocaleCountryCode() {
        Activity unityActivity = UnityPlayer.currentActivity;
        // Stays the empty string when there is no activity or the lookup throws; API 24+ uses the
        // first entry of the locale list.
        String result = "";
        if (unityActivity != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = unityActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    result = unityActivity.getResources().getConfiguration().locale.getCountry();
                }
            } catch (Exception e) {}
        }
        return result;
    }
}
