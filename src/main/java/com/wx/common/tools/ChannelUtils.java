package com.wx.common.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.wx.platform.plugin.TouTiaoPlugin;
import com.wx.sdk.utils.DeviceUtils;
import com.xz.game.device.DeviceInfo;

/**
 * Device and app fields for the platform's report requests. Identifiers come from the SDK's
 * DeviceUtils, the network type from the game's DeviceInfo.
 */
public class ChannelUtils {

    public static String getOsVersion() {
        // The user-visible release string, such as "13", not the API level.
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String getMac(Context context) {
        return DeviceUtils.getMacAddressFromNetworkInterface(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /**
     * The app's versionName, "" if it can't be read.
     */
    public static String getGameVersion(Context context) {
        try {
            // versionName is null when the manifest sets none. Only a missing package gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The model as the SDK sends it for device_type (URL-encoded).
     */
    public static String getModelType() {
        return DeviceUtils.getModel();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, in the current orientation. For example, a 360x640 dp xhdpi screen
        // gives "720*1280".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * "wifi", "mobile", another network type name, or "none".
     */
    public static String getNetworkType(Context context) {
        return DeviceInfo.getDeviceConnectType(context);
    }

    /**
     * The distribution channel id of the package, as the TouTiao plugin reads it ("" without the
     * plugin).
     */
    public static String getChannelAid(Context context) {
        return TouTiaoPlugin.getInstance().getChannelAid(context);
    }
}
