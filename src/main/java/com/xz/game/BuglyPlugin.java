/*
 * Passes JSON commands from the game to the Bugly crash-reporting SDK. handle reads the "handle"
 * field and posts init, report, tag, userId and userData work to the UI thread through
 * GameSDKBridge; the two test-crash commands run at once on the calling thread. Each worker method
 * reads its fields with defaults and logs any exception instead of throwing it. The activity given
 * to the constructor is passed to the CrashReport setup and user calls, and fillInfo publishes the
 * configured Bugly id.
 */
package com.xz.game;

import android.app.Activity;
import android.util.Log;

import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

public class BuglyPlugin implements GamePlugins.Plugin {
    static public String TAG = "Bugly";
    Activity context;

    public BuglyPlugin(Activity activity) {
        this.context = activity;
    }

    public String getId() {
        return GameSDKBridge.app.getValue("BuglyId");
    }
    @Override
    public String getName() {
        return "bugly";
    }

    @Override
    public void fillInfo(GameSDKBridge.GameResult info) {
        // Writes getId() under key "bugly" in the result's "app" section.
        info.sub("app").put("bugly", getId());
    }

    @Override
    public void handle(final JSONObject data) throws Exception {
        // A message without a "handle" key is logged and dropped, and an unrecognised handle value
        // matches no branch and does nothing.
        if (!data.has("handle")) {
            GameSDKBridge.LOG("UnitAdEngine not found handle");
            return;
        }
        GameSDKBridge.LOG(data);
        final String handle = data.getString("handle");
        if ("init".equals(handle)) {
            // The work runs later on the UI thread, so its errors cannot reach handle's caller;
            // each worker catches and logs its own exceptions.
            runOnUiThread(() -> {
                init(data);
            });
        } else if ("report".equals(handle)) {
            runOnUiThread(() -> {
                report(data);
            });
        } else if ("tag".equals(handle)) {
            runOnUiThread(() -> {
                setTag(data);
            });
        } else if ("userId".equals(handle)) {
            runOnUiThread(() -> {
                setUserId(data);
            });
        } else if ("userData".equals(handle)) {
            runOnUiThread(() -> {
                putUserData(data);
            });
        } else if ("java_crash".equals(handle)) {
            // Test crashes are not posted to the UI thread; they fire immediately on whatever
            // thread called handle.
            CrashReport.testJavaCrash();
        } else if ("native_crash".equals(handle)) {
            CrashReport.testNativeCrash();
        }
    }
    private void runOnUiThread(Runnable runnable) {
        GameSDKBridge.runOnUiThread(runnable);
    }

    public void init(JSONObject data) {
        try {
            String appId = data.optString("buglyId", "YOUR_BUGLY_APP_ID");
            String channelId = data.optString("channelId", "");
            String versionName = data.optString("clientVersion", "");
            String updateVersion = data.optString("updateVersion", "");
            // Debug is on only when the field reads as "1" (a numeric 1 also converts to "1"), so
            // "true" leaves it off.
            boolean appDebug = "1".equals(data.optString("debug", ""));

            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(channelId);
            strategy.setAppVersion(versionName);
            strategy.setAppPackageName(context.getPackageName());

            // The strategy must be fully configured before this call consumes it, and the user id
            // and scene tag are set only after initialisation.
            CrashReport.initCrashReport(context, appId, appDebug, strategy);
            // For example, channelId "cn", clientVersion "1.2" and updateVersion "5" give
            // "cn_1.2_5"; if all three are missing the id is "__".
            String userId = channelId + "_" + versionName + "_" + updateVersion;
            CrashReport.setUserId(context, userId);
            int userSceneTag = data.optInt("tag", 0);
            // A missing tag reads as 0, and 0 means no scene tag is set.
            if (userSceneTag != 0) {
                Log.i(TAG, "setUserSceneTag: " + userSceneTag);
                CrashReport.setUserSceneTag(context, userSceneTag);
            }
            Log.i(TAG, "BuglyEngine.Init:" + appId + "|" + channelId + "|" + versionName + "|" + updateVersion + "|" + userId + "|" + userSceneTag);
        } catch (Exception e) {
            Log.e(TAG, "initError", e);
        }
    }

    public void report(JSONObject data) {
        try {
            String tag = data.optString("tag", "");
            String name = data.optString("name", "");
            String message = data.optString("message", "");
            // Missing fields are sent as empty strings rather than skipping the post.
            GameAgent.postException(6, tag, name, message, false);
        } catch (Exception e) {
            Log.e(TAG, "reportError", e);
        }
    }

    public void setTag(JSONObject data) {
        try {
            // A missing key returns silently, while a value that is not an int makes getInt throw,
            // which is logged.
            if (!data.has("tag")) return;
            int tag = data.getInt("tag");
            CrashReport.setUserSceneTag(context, tag);
        } catch (Exception e) {
            Log.e(TAG, "setTagError", e);
        }
    }

    public void setUserId(JSONObject data) {
        try {
            if (!data.has("userId")) return;
            String userId = data.getString("userId");
            CrashReport.setUserId(context, userId);
        } catch (Exception e) {
            Log.e(TAG, "setUserIdError", e);
        }
    }

    public void putUserData(JSONObject data) {
        try {
            // A missing k or v is still stored, as an empty string.
            String k = data.optString("k", "");
            String v = data.optString("v", "");
            CrashReport.putUserData(context, k, v);
        } catch (Exception e) {
            Log.e(TAG, "putUserDataError", e);
        }
    }
}
