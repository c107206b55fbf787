/*
 * Debug-only logging: messages go to Android's log under the tag prefix "wx_" only when the
 * running application is debuggable. The debuggable flag is resolved once, lazily, from the
 * current Application obtained by reflection, and cached in the public isDebug field, which
 * callers may also set directly to force logging on or off.
 */
package com.wx.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.Method;

public class LogUtils {
    private static final String TAG = "wx";
    public static Boolean isDebug;
    /**
     * -1 means not yet known, 1 debuggable, 0 not; it is set only when a non-null context is
     * supplied.
     */
    private static int sIsDebugMode = -1;

    public static void e(String tag, String msg) {

        if (isDebug()) {
            // e.g. tag "pay" is written under "wx_pay".
            Log.e(TAG + "_" + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        // Same lazy resolution as isDebug(), repeated here before the Boolean is unboxed.
        if (isDebug == null) {
            isDebug = isDebug();
        }

        if (isDebug) {
            Log.d(TAG + "_" + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug == null) {
            isDebug = isDebug();
        }

        if (isDebug) {
            Log.i(TAG + "_" + tag, msg);
        }
    }

    public static boolean isDebugMode(Context context) {
        if (context != null && sIsDebugMode == -1) {
            if (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                sIsDebugMode = 1;
            else
                sIsDebugMode = 0;
        }
        // With a null context and nothing cached this returns false, and a later call with a real
        // context can still resolve the flag.
        return sIsDebugMode == 1 ? true : false;
    }

    public static boolean isDebug() {
        if (isDebug == null) {
            synchronized (LogUtils.class) {
                if (isDebug == null) {
                    // If getContext returns null this stores false, and since isDebug is then
                    // non-null it is not resolved again unless a caller resets it.
                    isDebug = isDebugMode(getContext());
                }
            }
        }
        return isDebug.booleanValue();
    }

    /**
     * Calls the non-public static ActivityThread.currentApplication by reflection; on failure the
     * trace is printed and null is returned.
     */
    public static Context getContext() {
        Application application = null;
        try {
            Class<?> activityThread = Class
                    .forName("android.app.ActivityThread");
            Method currentApplication = activityThread
                    .getMethod("currentApplication");
            application = (Application) currentApplication
                    .invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }
}
