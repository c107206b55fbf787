package com.p8.dhxjhw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wx.common.tools.SpTools;
import com.wx.sdk.SdkTestBase;
import com.xz.game.GameSDKBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.PlatformServer;

/**
 * Starts the platform server stand-in, with the config hosts on 127.0.0.1:443, and starts the app
 * from its launcher as Android would; the tests then play the user's and the game's part.
 */
public abstract class AppTestBase extends SdkTestBase {

    /** The app starts from the launcher here, so nothing is set up before the test. */
    @Override
    public void startSdk() throws Exception {
        // Set before the server and the SDK start, so the SDK's debug logging is already on when
        // the launch begins.
        com.wx.sdk.utils.LogUtils.isDebug = true;
        server = PlatformServer.start();
        // The HTTPS listener uses the trust store named in the test JVM's system properties and
        // port 443, where the config hosts point on 127.0.0.1.
        server.startHttps(System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), 443);
        // A fixed ANDROID_ID, so every test presents the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        freshInstall();
        freshDevice();
        SpTools.getInstance().init(RuntimeEnvironment.getApplication());
        GameSDKBridge.game = new GameSDKBridge.Game();
    }

    /** Forgets what the outside services' stand-ins kept during an earlier test: purchases, the Google account, events. */
    private static void freshDevice() throws Exception {
        // Only static fields are touched. Collections are emptied in place, so a final list such
        // as a LOGGED list the tests read is cleared too. Other non-final statics go back to null,
        // and final non-collections are kept.
        for (Class<?> c : new Class<?>[]{BillingClient.class, GoogleSignIn.class, AppEventsLogger.class, FirebaseAnalytics.class}) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                if (!Modifier.isStatic(f.getModifiers())) continue;
                if (f.get(null) instanceof Collection) ((Collection<?>) f.get(null)).clear();
                else if (!Modifier.isFinal(f.getModifiers())) f.set(null, null);
            }
        }
    }

    /** The app's process ends and the player opens the app again: the game inits anew. */
    protected void restart() throws Exception {
        // The UnityPlayer log keeps every earlier message, so this counts before restarting and
        // then waits for one more.
        int before = toGame("initFinish").size();
        freshInstall();
        launch();
        game("{\"sdkCall\":\"init\"}");
        waitFor(() -> toGame("initFinish").size() > before);
    }

    /** Taps the launcher icon and allows the phone permission the splash asks for. */
    protected static Activity splash() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Reads the launcher activity from the manifest's MAIN/LAUNCHER entry for this package and
        // takes the first match.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // Runs only when the splash asked for a permission. The prompt is taken off the
        // started-activity queue so that launch() then finds the splash's own next activity.
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // The result carries the request code the splash used, so the splash treats it as the
            // answer to its own request.
            splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return splash;
    }

    /** Starts the app from the launcher; returns the game activity the splash opens. */
    protected Activity launch() throws Exception {
        Activity splash = splash();
        // The splash may open the game activity only after a delay or callback, so this polls
        // until something is started.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is passed on, so the game activity sees the same extras the splash
        // put in.
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return activity;
    }

    /** Launches the app, agrees to the privacy agreement and sends the game's init, until the game hears initFinish. */
    protected void startGame() throws Exception {
        launch();
        click(latestDialog(), "p_bt_agree");
        game("{\"sdkCall\":\"init\"}");
        waitFor(() -> !toGame("initFinish").isEmpty());
    }

    /** Registers an account on the stand-in, then logs in with it from the game through the SDK's account login. */
    protected void logIn(String account, String password) throws Exception {
        // Registers straight over HTTP, not through the SDK, so the account exists before the
        // login dialog opens.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/regist2").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("account=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request. A status other than 200 fails here, before the dialog
        // steps.
        assertEquals(200, c.getResponseCode());
        // Counted before login for the same reason as in restart(): earlier login messages stay in
        // the log.
        int before = toGame("login").size();
        game("{\"sdkCall\":\"login\"}");
        waitFor(() -> view(latestDialog(), "p_switch_account_more") != null);
        click(latestDialog(), "p_switch_account_more");
        waitFor(() -> view(latestDialog(), "p_login_username_et") != null);
        Dialog login = latestDialog();
        type(login, "p_login_username_et", account);
        type(login, "p_login_password_et", password);
        ((CheckBox) view(login, "p_cb_check")).setChecked(true);
        click(login, "p_login_button");
        waitFor(() -> toGame("login").size() > before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the player plays; the SDK's two-second click guard lapses
    }

    /** Sends a call the way the game scripts do; returns the direct reply or "". */
    protected static String game(String json) throws Exception {
        String reply = GameSDKBridge.sdkCall(json);
        // Settles after the call, so replies the SDK posts to the main looper reach the log before
        // the caller looks.
        settle();
        return reply;
    }

    /** Messages the game received with this unityCall, oldest first. */
    protected static List<JSONObject> toGame(String unityCall) {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            try {
                // The JSON follows the first ": " in the log text. An entry there that is not JSON
                // fails the test instead of being skipped.
                JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2));
                // optString gives "" when unityCall is absent, so such messages never match.
                if (unityCall.equals(message.optString("unityCall"))) out.add(message);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
