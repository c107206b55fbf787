package com.wx.sdk.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties for the device fingerprint (DeviceHelper), through reflection
 * on android.os.SystemProperties.
 */
public class WXUtilsNativeHelper {

    /**
     * Value of the system property, or "" when it is unset or cannot be read.
     */
    public static String getBuildInfo64(String propName) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            // Static method, so the receiver argument is ignored; the "" default makes an unset
            // property return "" rather than null.
            return (String) getMethod.invoke(systemPropertiesClass, propName, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
