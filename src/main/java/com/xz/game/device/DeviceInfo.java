package com.xz.game.device;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wx.sdk.utils.DeviceUtils;

/**
 * Device fields the game reports in its info: android id, MAC, connection type and free memory.
 */
public class DeviceInfo {

    public static String getAndroidId(Context context) {
        // A null id is reported as the text "null".
        return String.valueOf(DeviceUtils.getAndroidId(context));
    }

    public static String getAddressMac(Context context) {
        return String.valueOf(DeviceUtils.getMacAddressFromNetworkInterface(context));
    }

    /**
     * "wifi", "mobile", another network's type name in lower case, or "none" when offline.
     */
    public static String getDeviceConnectType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            // Any failure, e.g. a missing network-state permission, is reported as "none".
            return "none";
        }
    }

    /**
     * Free memory in bytes.
     */
    public static long getFreeMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Available memory of the whole device, not this app, e.g. 2 GB gives 2147483648.
        return info.availMem;
    }
}
