package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Bugly's crash reporting (a hosted service): logs what it is given, sends nothing.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            Log.i(TAG, "appChannel " + channel);
        }

        public void setAppVersion(String version) {
            Log.i(TAG, "appVersion " + version);
        }

        public void setAppPackageName(String packageName) {
            Log.i(TAG, "appPackageName " + packageName);
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Log.i(TAG, "init " + appId + " debug=" + isDebug);
    }

    public static void setUserId(Context context, String userId) {
        Log.i(TAG, "userId " + userId);
    }

    public static void setUserSceneTag(Context context, int tag) {
        Log.i(TAG, "sceneTag " + tag);
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, "userData " + key + "=" + value);
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test!");
    }

    public static void testNativeCrash() {
        throw new RuntimeException("native crash test");
    }
}
