/*
 * Guesses whether the app runs on an emulator by OR-ing four checks and stopping at the first true
 * one. The checks look at build properties, a missing light sensor, the network operator name and
 * the Bluetooth adapter. Each check catches its own exceptions and returns false when one occurs.
 * A missing light sensor or Bluetooth adapter counts as a positive, so physical devices without
 * that hardware are also reported as emulators.
 */
package com.welmelin.fci.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class SimulatorUtils {
    public static boolean isSimulator(Context context) {
        try {
            return checkFeatures() || checkLightSensorManager(context) || checkOperatorName(context) || checkBlueTooth();
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean checkFeatures() {
        boolean ret = false;
        try {
            String BUILD = Build.FINGERPRINT.toLowerCase();
            String MODEL = Build.MODEL;
            // && binds tighter than ||, so the x86 ABI test only counts on SDK 23 or lower. The
            // fingerprint is lowercased, but the MODEL tests are case-sensitive.
            return BUILD.startsWith("generic") || BUILD.contains("vbox") ||
                    BUILD.contains("test-keys") || MODEL.contains("google_sdk") ||
                    MODEL.contains("Emulator") || MODEL.contains("virtual machine") || MODEL.contains("SIMULATOR")
                    || MODEL.contains("Android SDK built for x86") || Build.HARDWARE.contains("vbox86")
                    || Build.MANUFACTURER.contains("Genymotion") || "x86".equals(Build.CPU_ABI) && Build.VERSION.SDK_INT <= 23
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);

        } catch (Exception e) {
            Log.w("SimulatorUtils", "if Exception", e);
        }
        return ret;
    }

    private static boolean checkBlueTooth() {
        try {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt == null) {
                // A device with no adapter, or with an adapter whose name is empty, counts as an
                // emulator.
                return true;
            }
            String name = bt.getName();
            return TextUtils.isEmpty(name);
        }catch (Exception e){

        }
        return false;
    }

    private static boolean checkLightSensorManager(Context context) {
        boolean ret = false;
        try {
            SensorManager lsm = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = lsm.getDefaultSensor(Sensor.TYPE_LIGHT);
            // The result is true only when no light sensor is present.
            ret = sensor == null;
        } catch (Exception e) {
            Log.w("SimulatorUtils", "lsm Exception", e);
        }
        return ret;
    }

    private static boolean checkOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            // The operator name is compared without regard to case. An empty name gives false, and
            // a null name throws and also ends in false.
            return "android".equals(name.toLowerCase());
        }
        catch (Exception e){
            Log.w("SimulatorUtils", "on Exception", e);
        }
        return false;
    }
}
