/*
 * Gathers device identifiers and a few device facts. getDeviceId is the main entry: it returns an
 * id cached in a private preferences file, or else uses a non-empty IMEI as it is, or hashes the
 * first non-empty value among the network-interface MAC, Android ID, Wi-Fi MAC and hardware serial
 * into a name-based UUID, or falls back to a random UUID. The other helpers cover connectivity,
 * the URL-encoded model name and dp/px conversion, and an inner factory derives a separate UUID
 * under a second preferences key.
 */
package com.wx.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Once stored under PREFS_DEVICE_ID_NEW, the id is returned unchanged on every later call even
     * if its sources change; only clearing the preferences makes it be computed again.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String preferencesId = sp.getString(PREFS_DEVICE_ID_NEW, "");
        if (!TextUtils.isEmpty(preferencesId)) {
            return preferencesId;
        } else {
            String deviceId = getImei(context);
            if (TextUtils.isEmpty(deviceId)) {
                // Despite its name, macAddress holds whichever fallback source produced a value,
                // not only a MAC.
                String macAddress = getMacAddressFromNetworkInterface(context);
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = getAndroidId(context);
                    if (TextUtils.isEmpty(macAddress)) {
                        macAddress = getMacAddressFromWifiManager(context);
                        if (TextUtils.isEmpty(macAddress)) {
                            macAddress = getSerial();
                        }

                    }
                }
                if (TextUtils.isEmpty(macAddress)) {
                    // No source is available, so the id is random; it stays stable only because it
                    // is persisted below.
                    deviceId = UUID.randomUUID().toString();
                } else {
                    // nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same source
                    // value always yields the same id.
                    deviceId = UUID.nameUUIDFromBytes(
                            macAddress.getBytes(StandardCharsets.UTF_8)).toString();
                }
            }
            // commit() writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString(PREFS_DEVICE_ID_NEW, deviceId).commit();
            return deviceId;
        }
    }

    /**
     * Returns a MAC cached by an earlier success; an empty result is never cached, so a failed
     * lookup is tried again on the next call.
     */
    public static String getMacAddressFromNetworkInterface(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String preferencesId = sharedPreferences.getString(PREFS_DEVICE_MAC, "");
        if (!TextUtils.isEmpty(preferencesId)) {
            return preferencesId;
        }
        String result = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                // Only the first interface named wlan0 or eth0 is examined; if it has no hardware
                // address the loop stops with an empty result without checking the other name.
                if ("wlan0".equals(nif.getName()) || "eth0".equals(nif.getName())) {
                    byte[] b = nif.getHardwareAddress();
                    StringBuilder buf = new StringBuilder();
                    if (b == null || b.length == 0) {
                        result = "";
                        break;
                    }
                    for (byte b1 : b) {
                        // %02X prints a byte as two unsigned hex digits, so -1 becomes "FF"; bytes
                        // {0x0A, -1} build "0A:FF:", the last colon is dropped and lower-casing
                        // gives "0a:ff".
                        buf.append(String.format("%02X:", b1));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    result = buf.toString().toLowerCase(Locale.getDefault());

                    sharedPreferences.edit().putString(PREFS_DEVICE_MAC, result).apply();
                    break;
                }
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * Returns "" when the manager reports no address, reports the fixed address listed below, or
     * any call throws, e.g. on a null WifiManager.
     */
    public static String getMacAddressFromWifiManager(Context context) {
        String address = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            address = wifiManager.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(address) || "02:00:00:00:00:00".equals(address)) {
                address = "";
            }
        } catch (Exception e) {
        }
        return address;
    }

    /**
     * API 9 to 25 read the Build.SERIAL field; API 26 and up call the static Build.getSerial
     * through reflection, where the receiver passed to invoke is ignored; below API 9 nothing is
     * read. Empty, null and "unknown" all come back as "".
     */
    public static String getSerial() {
        String serial = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            serial = Build.SERIAL;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method get = c.getMethod("getSerial");
                serial = (String) get.invoke(c);
            } catch (Exception e) {
                serial = "";
            }
        }
        if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
            return "";
        }
        return serial;
    }

    /**
     * Reads the ANDROID_ID key through Settings.System; an exception leaves "", a null lookup
     * result is returned as null, and the one fixed value below is mapped to "" so getDeviceId
     * moves on to its next source.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        } else {
            return androidId;
        }
    }

    /**
     * False for a null context or when there is no active network; otherwise the active network's
     * connected state.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Returns "" when the telephony service is missing, and any exception from getDeviceId, such
     * as a missing permission, is swallowed and also leaves "".
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            try {
                // Android Q(android 10)系统,已无权限读取Imei,所以此处应先判断系统
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    imei = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
            }
        }
        return imei;
    }


    /**
     * URL-encodes the model as UTF-8, e.g. "Pixel 7" becomes "Pixel+7"; the "0" fallback applies
     * only if UTF-8 were unsupported.
     */
    public static String getModel() {
        String deviceModel = Build.MODEL;
        String result;
        try {
            result = URLEncoder.encode(deviceModel, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "0";
        }

        return result;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at density
     * 2.75 is 27.5 + 0.5 = 28px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 28px at density 2.75 is about 10.18 + 0.5,
     * truncated to 10dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public DeviceUtils() {
    }

    /**
     * One preferences file holds three keys: PREFS_DEVICE_ID for DeviceUuidFactory,
     * PREFS_DEVICE_ID_NEW for getDeviceId, and PREFS_DEVICE_MAC for the cached interface MAC.
     */
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_DEVICE_ID_NEW = "device_id_new";
    private static final String PREFS_DEVICE_MAC = "device_mac";


    /**
     * Non-static inner class, so creating one needs an enclosing DeviceUtils instance; the UUID is
     * fixed at construction and read through getDeviceUuid.
     */
    public class DeviceUuidFactory {

        /**
         * 设备唯一标识码
         */
        private UUID _uuid;

        public DeviceUuidFactory(Context context) {

            // _uuid belongs to the object being built and is always null here, so both checks
            // pass; the lock on the class serialises the preference read and write across
            // constructions.
            if (_uuid == null) {
                synchronized (DeviceUuidFactory.class) {
                    if (_uuid == null) {

                        final SharedPreferences prefs = context.getSharedPreferences(
                                PREFS_FILE, Context.MODE_PRIVATE);
                        final String id = prefs.getString(PREFS_DEVICE_ID, null);

                        // UUID.fromString throws if the stored text is not a valid UUID.
                        if (id != null) {
                            // Use the ids previously computed and stored in the
                            // prefs file
                            _uuid = UUID.fromString(id);

                        } else {

                            final String androidId = Settings.Secure.getString(
                                    context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // A usable Android ID is hashed into a name-based UUID but not written
                            // to preferences, so this branch recomputes on each construction; only
                            // the fallback branch persists under PREFS_DEVICE_ID.
                            if (!"9774d56d682e549c".equals(androidId) ) {
                                _uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                            } else {
                                // The fallback hashes the id from getDeviceId, which is itself
                                // cached under PREFS_DEVICE_ID_NEW, so this UUID differs from that
                                // id string.
                                String deviceId = DeviceUtils.getDeviceId(context);
                                _uuid = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8));
                                prefs.edit().putString(PREFS_DEVICE_ID, _uuid.toString()).commit();
                            }
                        }
                    }
                }
            }
        }

        public String getDeviceUuid() {
            return _uuid.toString();
        }
    }
}
