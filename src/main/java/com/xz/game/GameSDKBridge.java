/*
 * Bridges Unity game code and an Android platform SDK through JSON strings. sdkCall parses a
 * request, dispatches on its "sdkCall" key to the SDK, manifest values, dialogs, toasts or
 * plugins, and returns a JSON string or an empty string. Replies that come later are built as
 * GameResult maps and pushed to one fixed Unity object through UnitySendMessage. The nested
 * helpers share static state: the Activity in context, which must be set before any
 * package-manager or UI-thread call, and flags that control logging, toasts and which device
 * identifiers are reported. Game.getInfo builds one info map by letting each helper fill its own
 * "game" and "app" sub-maps.
 */
package com.xz.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xz.game.device.DeviceEmulator;
import com.xz.game.device.DeviceInfo;
import com.xz.game.device.DeviceUuidFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKBridge {
    /**
     * Level scale for setLogLevel, which only compares against LEVEL_ERROR: any level below 50
     * keeps logging on.
     */
    public static final int LEVEL_TRACE = 10;
    public static final int LEVEL_DEBUG = 20;
    public static final int LEVEL_INFO = 30;
    public static final int LEVEL_WARNING = 40;
    public static final int LEVEL_ERROR = 50;
    public static final int LEVEL_FATAL = 60;
    public static final String TAG = "xingz";
    /**
     * Shared by every helper below; null until setActivity is called, so UI and package-manager
     * calls depend on that call coming first.
     */
    public static Activity context = null;

    /**
     * Default instance, replaced through setSDK by the concrete activity before requests arrive.
     */
    public static GameSDK sdk = new GameSDK();
    public static Game game = new Game();
    public static App app = new App();
    public static Device device = new Device();
    public static Unity unity = new Unity();
    public static Toast toast = new Toast();
    public static GamePlugins plugins = new GamePlugins();

    public static boolean LOG_OPEN = true;
    public static boolean TOAST_OPEN = true;
    /**
     * When true, device identifiers are hex-encoded under short keys instead of their plain names.
     */
    public static boolean HIDE_DEVICE_SEN_INFO = false;
    /**
     * When true, device identifiers are left out entirely, which overrides HIDE_DEVICE_SEN_INFO.
     */
    public static boolean NO_DEVICE_SEN_INFO = false;
    public static boolean GET_SIGNATURE = false;

    public static void setActivity(final Activity _context) {
        context = _context;
    }

    /**
     * Manifest meta-data can only switch these flags on: a value of "1" sets them, and anything
     * else leaves them unchanged. getValue needs context, and without it each read returns "". The
     * "init" request in sdkCallDirect can later set them either way.
     */
    public static void init() {
        if ("1".equals(app.getValue("h_sen_info"))) {
            HIDE_DEVICE_SEN_INFO = true;
        }
        if ("1".equals(app.getValue("n_sen_info"))) {
            NO_DEVICE_SEN_INFO = true;
        }
        if ("1".equals(app.getValue("g_sign"))) {
            GET_SIGNATURE = true;
        }
        plugins.addClass("com.xz.game.UnitAdPlugin");
        plugins.addClass("com.xz.game.BuglyPlugin");
    }

    public static void setSDK(GameSDK _sdk) {
        sdk = _sdk;
    }

    public static GameSDKBridge _instance = new GameSDKBridge();

    public static GameSDKBridge getInstance() {
        return _instance;
    }

    /**
     * Static entry point that Unity calls; it logs the request and reply when logging is on.
     */
    public static String sdkCall(String json) {
        if (LOG_OPEN) Log.d(TAG, "sdkCall.Request: " + json);
        String result = getInstance().sdkCallDirect(json);
        if (LOG_OPEN) Log.d(TAG, "sdkCall.Response: " + result);
        return result;
    }

    public static void LOG(Object o) {
        if (LOG_OPEN) Log.i(TAG, String.valueOf(o));
    }

    /**
     * Every failure, including malformed JSON, is caught and returned as
     * {"unityCall":"error","success":"0","error":message} rather than thrown back to Unity.
     */
    public String sdkCallDirect(String json) {
        try {
            JSONObject map = new JSONObject(json);
            String key = getString(map, "sdkCall");

            if (key == null || "".equals(key)) {
                return GameResult.onError("sdkCall key null or empty: " + key).toString();
            }

            // Each flag is overridden only if present: "true" or "1" sets it, and any other value
            // clears it. The game is marked initialized before sdk.init so that onBackspace stops
            // treating back presses as exit requests.
            if ("init".equals(key)) {
                if (map.has("h_sen_info")) {
                    String h_sen_info = String.valueOf(map.get("h_sen_info"));
                    HIDE_DEVICE_SEN_INFO = "true".equals(h_sen_info) || "1".equals(h_sen_info);
                }
                if (map.has("n_sen_info")) {
                    String n_sen_info = String.valueOf(map.get("n_sen_info"));
                    NO_DEVICE_SEN_INFO = "true".equals(n_sen_info) || "1".equals(n_sen_info);
                }
                if (map.has("g_sign")) {
                    String g_sign = String.valueOf(map.get("g_sign"));
                    GET_SIGNATURE = "true".equals(g_sign) || "1".equals(g_sign);
                }
                if (map.has("logger_level")) {
                    String logger_level = String.valueOf(map.get("logger_level"));
                    setLogLevel(logger_level);
                }
                game.setInit();
                sdk.init();
                return "";
            } else if ("login".equals(key)) {
                sdk.login(map);
                return "";
            } else if ("logout".equals(key)) {
                sdk.logout(map);
                return "";
            } else if ("report".equals(key)) {
                sdk.dataReport(map);
                return "";
            } else if ("info".equals(key)) {
                return game.getInfo().toString();
            } else if ("sdk_v".equals(key)) {
                // The four value queries need a "key" field; without it the branch falls through
                // and the reply is "".
                if (map.has("key")) {
                    String k = String.valueOf(map.get("key"));
                    return new GameResult("sdk_v").put("k", k).put("v", sdk.getValue(k)).toString();
                }
            } else if ("app_v".equals(key)) {
                if (map.has("key")) {
                    String k = String.valueOf(map.get("key"));
                    return new GameResult("app_v").put("k", k).put("v", app.getValue(k)).toString();
                }
            } else if ("app_p".equals(key)) {
                if (map.has("key")) {
                    String k = String.valueOf(map.get("key"));
                    return new GameResult("app_p").put("k", k).put("v", app.getProperty(k)).toString();
                }
            } else if ("app_e".equals(key)) {
                if (map.has("key")) {
                    String k = String.valueOf(map.get("key"));
                    return new GameResult("app_e").put("k", k).put("v", app.getEnv(k)).toString();
                }
            } else if ("time".equals(key)) {
                // Epoch milliseconds, sent as a string.
                return new GameResult("time").put("v", String.valueOf(System.currentTimeMillis())).toString();
            } else if ("logger".equals(key)) {
                // If "v" is absent, map.get throws, and the catch below turns that into an error
                // reply.
                String v = String.valueOf(map.get("v"));
                setLogLevel(v);
            } else if ("toast".equals(key)) {
                if (map.has("open")) {
                    String open = String.valueOf(map.get("open"));
                    TOAST_OPEN = "1".equals(open) || "true".equals(open);
                }
                if (map.has("v")) {
                    final String v = String.valueOf(map.get("v"));
                    // The toast is shown on the UI thread because sdkCall may arrive on another
                    // thread.
                    runOnUiThread(() -> toast.Text(v));
                }
            } else if ("pay".equals(key)) {
                sdk.pay(map);
            } else if ("sdk_exit".equals(key)) {
                sdk.exit(getString(map, "t1"), getString(map, "t2"), getString(map, "t3"), getString(map, "t4"));
            } else if ("alert".equals(key)) {
                alert(map);
                return "";
            } else if ("exit".equals(key)) {
                exit();
                return "";
            } else {
                // Any key not matched above goes to the registered plugins, and the reply is "".
                plugins.handle(key, map);
            }
        } catch (Throwable e) {
            Log.e(TAG, "sdkCall json error.", e);
            return GameResult.onError(e.getMessage()).toString();
        }
        return "";
    }

    /**
     * Shows a dialog that cannot be cancelled, with title t1 and message t2. A button is added
     * only for a non-null label: t3 is positive and t4 is negative. A click sends "alert_ret" with
     * v "1" or "0" and echoes token, so Unity can match the reply to its request.
     */
    public void alert(JSONObject map) throws JSONException {
        final String t1 = getString(map, "t1");
        final String t2 = getString(map, "t2");
        final String t3 = getString(map, "t3");
        final String t4 = getString(map, "t4");
        final String token = getString(map, "token");
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(t1)
                    .setMessage(t2)
                    .setCancelable(false);
            if (t3 != null) {
                builder.setPositiveButton(t3, (dialog, which) ->
                        new GameResult("alert_ret")
                                .put("v", "1")
                                .put("token", token)
                                .send()
                );
            }
            if (t4 != null) {
                builder.setNegativeButton(t4, (dialog, which) ->
                        new GameResult("alert_ret")
                                .put("v", "0")
                                .put("token", token)
                                .send()
                );
            }
            builder.create().show();
        });
    }

    /**
     * Finishes the activity if there is one, then kills the process. System.exit stays as a last
     * step in case the process is still running.
     */
    public static void exit() {
        if (context != null) {
            context.finish();
        }
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    /**
     * Example: "30" keeps logging on, "50" turns it off, and a value that does not parse, such as
     * "abc", also turns it off.
     */
    public void setLogLevel(String v) {
        try {
            int level = Integer.parseInt(v);
            LOG_OPEN = level < LEVEL_ERROR;
        } catch (Exception e) {
            LOG_OPEN = false;
            Log.e(TAG, "parse logger level error: " + v);
        }
    }

    /**
     * Returns null rather than throwing when the key is absent. Callers such as alert use that
     * null to decide whether a button appears.
     */
    public String getString(JSONObject map, String key) throws JSONException {
        if (map.has(key)) {
            return map.getString(key);
        }
        return null;
    }

    /**
     * Every GameResult reply goes through here to the fixed object "SdkManagerComponent" and its
     * method "unityCall".
     */
    public static class Unity {

        public Unity() {

        }

        private static final String UnityObject = "SdkManagerComponent";

        private static final String UnityCall = "unityCall";

        public void send(String message) {
            send(UnityObject, UnityCall, message);
        }

        public void send(String obj, String method, String data) {
            if (LOG_OPEN) {
                Log.d(TAG, String.format("sendUnityMessage: %s.%s: %s", obj, method, data));
            }
            UnityPlayer.UnitySendMessage(obj, method, data);
        }
    }

    public static class Toast {
        public void Text(String text) {
            // Silently does nothing when toasts are disabled or no activity has been set.
            if (!TOAST_OPEN) return;
            if (context == null) return;
            ToastCompat.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public static class Hex {

        /**
         * Encodes the string's bytes in the platform default charset. Example: "ab" becomes
         * "6162".
         */
        public static String toHex(String data) {
            return bytesToHexString(data.getBytes());
        }

        public static String fromHex(String data) {
            return new String(hexStringToBytes(data));
        }

        public static byte[] hexStringToBytes(String hexString) {
            if (hexString == null || hexString.equals("")) {
                return new byte[0];
            }
            // Upper-casing lets lower-case input match the digit table. Because the length is
            // divided by 2, a trailing odd character is ignored.
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
            return d;
        }

        private static byte charToByte(char c) {
            return (byte) "0123456789ABCDEF".indexOf(c);
        }

        public static String bytesToHexString(byte[] src) {
            if (src.length == 0) {
                return "";
            }
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < src.length; i++) {
                // Masking with 0xFF avoids negative values, so byte -1 becomes "ff". Single digits
                // get a leading zero, so 0x0A becomes "0a". The output is lower case.
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }

    }

    /**
     * Wraps a map that serializes to the JSON sent to Unity. Each public construction starts with
     * unityCall set to the type and success set to "1", and error() switches success to "0".
     */
    public static class GameResult {
        public Map<String, Object> params = new HashMap<>();
        public String type = "";

        public GameResult(String type) {
            this.type = type;

            params.put("unityCall", type);
            params.put("success", "1");
        }

        /**
         * Wraps an existing map, so a GameResult returned by sub writes straight into the parent's
         * nested map.
         */
        private GameResult(Map<String, Object> params) {
            this.params = params;
        }

        static public GameResult onError(String error) {
            return new GameResult("error").error(error);
        }

        static public GameResult onTips(String msg) {
            return new GameResult("tips").put("message", msg);
        }

        public GameResult error(String error) {
            params.put("success", "0");
            params.put("error", error);
            return this;
        }

        public GameResult put(String k, Object v) {
            params.put(k, v);
            return this;
        }

        /**
         * Returns a view of the nested map stored under k, creating it on first use. Repeated
         * calls share the same map, which is how several fillers add to one "game" object.
         */
        public GameResult sub(String k) {
            Map<String, Object> sub = (Map<String, Object>) params.get(k);
            if (sub == null) {
                sub = new HashMap<>();
                params.put(k, sub);
            }
            return new GameResult(sub);
        }

        public Object get(String k) {
            Object v = params.get(k);
            // Missing keys read as "" instead of null.
            return v == null ? "" : v;
        }

        @Override
        public String toString() {
            // JSONObject turns nested maps into nested JSON objects, so sub-maps appear as objects
            // in the output.
            return new JSONObject(params).toString();
        }

        public void send() {
            unity.send(toString());
        }
    }

    public static class Device {
        public void fillInfo(GameResult result) {
            GameResult game = result.sub("game");
            game.put("device", "android");
            game.put("device_type", Build.MODEL.toLowerCase());
            game.put("device_version", Build.VERSION.RELEASE.toLowerCase());
            if (!NO_DEVICE_SEN_INFO) {
                String s_android_id = DeviceInfo.getAndroidId(context);
                String s_mac = DeviceInfo.getAddressMac(context);
                String s_connect_type = DeviceInfo.getDeviceConnectType(context);
                // Fallback GUID, kept when the UUID factory throws.
                String s_device_guid = "02:00:00";
                try {
                    s_device_guid = new DeviceUuidFactory(context).getDeviceUuid().toString();
                } catch (Throwable e) {
                    Log.e(TAG, "getDeviceUuid error", e);
                }

                // Hidden mode uses the short keys di, dm, dc and dg with hex values. Plain mode
                // reports the Android ID under "device_imei".
                if (HIDE_DEVICE_SEN_INFO) {
                    game.put("di", GameSDKBridge.Hex.toHex(s_android_id));
                    game.put("dm", GameSDKBridge.Hex.toHex(s_mac));
                    game.put("dc", GameSDKBridge.Hex.toHex(s_connect_type));
                    game.put("dg", GameSDKBridge.Hex.toHex(s_device_guid));
                } else {
                    game.put("device_imei", s_android_id);
                    game.put("device_mac", s_mac);
                    game.put("device_connect_type", s_connect_type);
                    game.put("device_guid", s_device_guid);
                }
            }
            // The emulator check is reported even when NO_DEVICE_SEN_INFO suppresses the
            // identifiers.
            game.put("device_env", String.valueOf(new DeviceEmulator().check(context)));

            GameResult app = result.sub("app");
            app.put("device_mem", String.valueOf(DeviceInfo.getFreeMemory(context)));
        }
    }

    public static class App {
        public String getProperty(String key) {
            return System.getProperty(key, "");
        }

        public String getEnv(String key) {
            String s = System.getenv(key);
            return s == null ? "" : s;
        }

        /**
         * Reads application meta-data from the manifest. Any exception, such as a missing context,
         * is logged and yields "", as does a key with no value.
         */
        public String getValue(String key) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA);

                Object value = applicationInfo.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            } catch (Exception e) {
                Log.e("getManifest", "Exception", e);
            }
            return "";
        }

        /**
         * Adds nothing when no activity is set. An exception partway through stops the remaining
         * fields, but the fields already put are kept.
         */
        public void fillInfo(GameResult result) {
            Context mActivity = context;
            if (mActivity == null) {
                return;
            }

            PackageManager manager = null;
            PackageInfo info = null;

            try {
                manager = mActivity.getPackageManager();
                info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                GameResult game = result.sub("game");
                game.put("app_version", String.valueOf(info.versionName));
                game.put("app_version_code", String.valueOf(info.versionCode));
                game.put("app_package_name", String.valueOf(info.packageName));
                String name = "";
                try {
                    // The app name falls back to "" if the label resource cannot be resolved.
                    name = mActivity.getResources().getString(info.applicationInfo.labelRes);
                } catch (Exception ignored) {
                }
                GameResult app = result.sub("app");
                app.put("app_name", name);
                app.put("time", String.valueOf(System.currentTimeMillis()));
                // Short display name for standard time, since false means no daylight saving.
                app.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
                app.put("timezone_id", String.valueOf(TimeZone.getDefault().getID()));
                // Example: "en_US".
                app.put("app_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
                if (GET_SIGNATURE) {
                    app.put("app_signature", getSignatures());
                }
                app.put("app_arch", getProperty("os.arch"));
                app.put("app_bits", is64BitAbi() ? "64" : "32");
            } catch (Exception e) {
                Log.e(TAG, "fillAppInfo ERROR", e);
            }
        }

        /**
         * Tries four checks in order and returns true at the first match: Build.CPU_ABI, the class
         * loader's description, the path that findLibrary returns for "unity", and a 64-bit system
         * library path. Failure of the reflective call is ignored, and the next check runs.
         */
        private boolean is64BitAbi() {
            if ("arm64-v8a".equals(Build.CPU_ABI)) {
                return true;
            }

            if (String.valueOf(context.getClassLoader()).contains("arm64-v8a")) {
                return true;
            }

            try {
                Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                method.setAccessible(true);
                String path = String.valueOf(method.invoke(context.getClassLoader(), "unity"));
                if (path.contains("arm64")) {
                    return true;
                }
            } catch (Exception exception) {
            }

            String javaLibPath = getProperty("java.library.path");
            if (javaLibPath.contains("/system/lib64")) {
                return true;
            }

            return false;
        }

        /**
         * Returns {"err":"1"} when signatures are unavailable or an error occurs. Otherwise it
         * returns {"err":"0","ss":[...]}, with each signature Base64-encoded without line breaks.
         */
        public String getSignatures() {
            JSONObject object = new JSONObject();
            try {
                object.put("err", "1");
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (pi != null && pi.signatures != null) {
                    object.put("err", "0");
                    JSONArray array = new JSONArray();
                    for (Signature signature : pi.signatures) {
                        array.put(Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP));
                    }
                    object.put("ss", array);
                    return object.toString();
                }

                if (LOG_OPEN) {
                    Log.d("SIGNATURES", "not found SIGNATURES");
                }
            } catch (Throwable e) {
                Log.e("SIGNATURES", "Exception", e);
            }

            return object.toString();
        }

    }

    public static class Game {

        /**
         * Set by the "init" request and read by onBackspace.
         */
        public boolean Init = false;

        public void setInit() {
            Init = true;
        }

        /**
         * Fillers run in this order and write into shared sub-maps, so a later filler putting the
         * same key replaces an earlier value.
         */
        public GameResult getInfo() {
            GameResult result = new GameResult("info");
            game.fillInfo(result);
            app.fillInfo(result);
            device.fillInfo(result);
            plugins.fillInfo(result);
            sdk.fillInfo(result);
            return result;
        }

        public void fillInfo(GameResult result) {
            GameResult game = result.sub("game");
            game.put("game_version", app.getValue("game_version"));
            game.put("game_pack_version", app.getValue("game_pack_version"));
            // Every "A" is stripped from the channel id, so "A1024" becomes "1024".
            game.put("game_channel_id", app.getValue("game_channelId").replace("A", ""));
            game.put("game_package_name", app.getValue("game_package_name"));
            game.put("game_asset_pack", app.getValue("game_asset_pack"));
            game.put("game_logo", app.getValue("game_logo"));
            game.put("default_language", app.getValue("game_language"));
        }

        /**
         * Called from the SDK side to push the login outcome to Unity, which the login request
         * itself never returns.
         */
        public void toGameLoginSuccessCallback(String id, String name, String sessionId, String data, String channelId) {
            new GameResult("login")
                    .put("id", id)
                    .put("name", name)
                    .put("sessionId", sessionId)
                    .put("data", data)
                    .put("channelId", channelId)
                    .send();
        }

        public void toGameLoginFailed(String failedMsg) {
            new GameResult("login").error(failedMsg).send();
        }

        public void toGameAccountLogout() {
            new GameResult("logout").send();
        }

        public void toGamePaySuccess(String orderId) {
            new GameResult("paySuccess").put("orderId", orderId).send();
        }

        public void toGamePayFailure(String orderId) {
            new GameResult("payFailure").put("orderId", orderId).send();
        }

        /**
         * Before initialization, the back press goes to the SDK's exit handling with no dialog
         * texts. After it, the press is forwarded to Unity as "backspace".
         */
        public void onBackspace() {
            if (!Init) {
                // 未初始化的情况下执行退出游戏
                sdk.exit(null, null, null, null);
                return;
            }
            new GameResult("backspace").send();
        }
    }

    /**
     * A null runnable is ignored. context must already be set.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (runnable == null)
            return;
        context.runOnUiThread(runnable);
    }
}
