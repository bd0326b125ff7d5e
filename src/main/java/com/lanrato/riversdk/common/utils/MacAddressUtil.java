/*
 * Looks up the Wi-Fi MAC address in two tries. It first asks WifiManager's connection info, then
 * reads the wlan0 network interface and formats its bytes itself. Each try catches its own
 * exceptions, so a failure in the first still lets the second run.
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.NetworkInterface;

/**
 * 获取设备 Wi-Fi MAC 地址
 */
public class MacAddressUtil {
    public static final String TAG = "MacAddressUtil";

    /**
     * Since Android 6 WifiInfo hides the address behind this fixed value.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The address from WifiInfo, else the hardware address of the wlan0 interface, as
     * "aa:bb:cc:dd:ee:ff"; "" when neither is readable.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // An empty answer or the fixed hidden value falls through to the interface lookup.
            if (StringVerifyUtil.isNotEmpty(mac) && !HIDDEN_MAC.equals(mac)) {
                return mac;
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "getMacAddress wifi error:" + e);
        }
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            // No wlan0 interface or no hardware address ends the search with "".
            if (address == null || address.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x gives two lowercase hex digits per byte, so a byte of 10 becomes 0a and a
                // byte of -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogHelper.w(TAG, "getMacAddress interface error:" + e);
            return "";
        }
    }
}
