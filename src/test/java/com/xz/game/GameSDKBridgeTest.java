/*
 * Tests GameSDKBridge's JSON command entry, sdkCall, which takes a JSON string whose sdkCall key
 * names the command. call() returns the direct reply, and received() returns the messages sent to
 * the game, which appear as log lines tagged UnityPlayer. The bridge's static state (sdk, game,
 * plugins and the log, toast and sensitive-info flags) outlives a test. setUp() therefore resets
 * it and clears the log before building a fresh GameActivity.
 */
package com.xz.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSDKBridgeTest {

    private GameActivity activity;

    @Before
    public void setUp() {
        GameSDKBridge.sdk = new GameSDK();
        GameSDKBridge.game = new GameSDKBridge.Game();
        GameSDKBridge.plugins = new GamePlugins();
        GameSDKBridge.LOG_OPEN = true;
        GameSDKBridge.TOAST_OPEN = true;
        GameSDKBridge.HIDE_DEVICE_SEN_INFO = false;
        GameSDKBridge.NO_DEVICE_SEN_INFO = false;
        // Clearing the log keeps the previous test's game messages out of received().
        ShadowLog.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Messages the game received, in order, as JSON. */
    static List<JSONObject> received() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // The JSON starts after the first ": ". A message without that separator would be
            // parsed from its second character, since indexOf gives -1.
            out.add(new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2)));
        }
        return out;
    }

    static JSONObject call(String json) throws Exception {
        String reply = GameSDKBridge.sdkCall(json);
        // Idling runs the work the command posted to the main thread, so its dialogs, toasts and
        // game messages exist before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty reply means the command answered only through game messages, and it is returned
        // as null.
        return reply.isEmpty() ? null : new JSONObject(reply);
    }

    @Test
    public void initSendsInfoThenInitFinishWithoutSdk() throws Exception {
        // Init replies nothing directly. It sends info followed by initFinish with sdk "0", and
        // marks the game as initialised.
        assertEquals(null, call("{\"sdkCall\":\"init\"}"));
        List<JSONObject> got = received();
        assertEquals("info", got.get(0).getString("unityCall"));
        assertEquals("initFinish", got.get(1).getString("unityCall"));
        assertEquals("0", got.get(1).getString("sdk"));
        assertTrue(GameSDKBridge.game.Init);
    }

    @Test
    public void infoCarriesGameAppAndDeviceFields() throws Exception {
        JSONObject info = call("{\"sdkCall\":\"info\"}");
        JSONObject game = info.getJSONObject("game");
        assertEquals("1.0.0", game.getString("game_version"));
        assertEquals("116", game.getString("game_channel_id"));
        assertEquals("com.p8.dhxjhw", game.getString("app_package_name"));
        assertEquals("android", game.getString("device"));
        assertTrue(game.has("device_imei"));
        assertTrue(game.has("device_env"));
        assertEquals("游戏", info.getJSONObject("app").getString("app_name"));
        assertTrue(info.getJSONObject("app").has("device_mem"));
    }

    @Test
    public void sensitiveDeviceInfoIsHexEncodedOrLeftOut() throws Exception {
        // With h_sen_info "1", the plain device_imei is left out and values go out hex-encoded
        // under short keys: dc decodes to "none" and dg is lowercase hex.
        call("{\"sdkCall\":\"init\",\"h_sen_info\":\"1\"}");
        JSONObject game = call("{\"sdkCall\":\"info\"}").getJSONObject("game");
        assertFalse(game.has("device_imei"));
        assertEquals("none", GameSDKBridge.Hex.fromHex(game.getString("dc")));
        assertTrue(game.getString("dg").matches("[0-9a-f]+"));

        // With hex encoding off and n_sen_info true, the device GUID is dropped under both key
        // names, while device_env is still sent.
        call("{\"sdkCall\":\"init\",\"h_sen_info\":\"0\",\"n_sen_info\":true}");
        game = call("{\"sdkCall\":\"info\"}").getJSONObject("game");
        assertFalse(game.has("dg"));
        assertFalse(game.has("device_guid"));
        assertTrue(game.has("device_env"));
    }

    @Test
    public void valueQueriesAndTime() throws Exception {
        // app_v answers a missing key with "", sdk_v without a key gives no reply, and app_e
        // replies even for an unset variable.
        JSONObject v = call("{\"sdkCall\":\"app_v\",\"key\":\"BuglyId\"}");
        assertEquals("local-bugly-id", v.getString("v"));
        assertEquals("", call("{\"sdkCall\":\"app_v\",\"key\":\"absent\"}").getString("v"));
        assertEquals("", call("{\"sdkCall\":\"sdk_v\",\"key\":\"x\"}").getString("v"));
        assertEquals(System.getProperty("java.version"),
                call("{\"sdkCall\":\"app_p\",\"key\":\"java.version\"}").getString("v"));
        assertEquals("app_e", call("{\"sdkCall\":\"app_e\",\"key\":\"NO_SUCH_ENV_X\"}").getString("unityCall"));
        assertEquals(null, call("{\"sdkCall\":\"sdk_v\"}"));
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(Long.parseLong(call("{\"sdkCall\":\"time\"}").getString("v")) - now) < 60000);
    }

    @Test
    public void toastShowsUnlessClosed() throws Exception {
        call("{\"sdkCall\":\"toast\",\"v\":\"hello\"}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // An open value of "0" suppresses the toast, so the latest toast is still "hello".
        call("{\"sdkCall\":\"toast\",\"open\":\"0\",\"v\":\"hidden\"}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggerLevelSwitchesLogging() throws Exception {
        // Level 50 turns logging off and 40 turns it back on, and a logger call without v replies
        // success "0".
        call("{\"sdkCall\":\"logger\",\"v\":\"50\"}");
        assertFalse(GameSDKBridge.LOG_OPEN);
        call("{\"sdkCall\":\"logger\",\"v\":\"40\"}");
        assertTrue(GameSDKBridge.LOG_OPEN);
        assertEquals("0", call("{\"sdkCall\":\"logger\"}").getString("success"));
    }

    @Test
    public void alertButtonsReplyWithToken() throws Exception {
        // t1 to t4 give the title, message and two buttons. The negative button replies v "0" with
        // the token that was passed in.
        call("{\"sdkCall\":\"alert\",\"t1\":\"T\",\"t2\":\"M\",\"t3\":\"OK\",\"t4\":\"No\",\"token\":\"42\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject reply = received().get(0);
        assertEquals("alert_ret", reply.getString("unityCall"));
        assertEquals("0", reply.getString("v"));
        assertEquals("42", reply.getString("token"));
    }

    @Test
    public void exitDialogFromSdkExitAndBackKeyBeforeInit() throws Exception {
        call("{\"sdkCall\":\"sdk_exit\",\"t1\":\"Bye\"}");
        assertEquals("Bye", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());

        // Before init, back shows the SDK's own exit dialog. After init it is forwarded to the
        // game as backspace.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("系统提示", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());

        call("{\"sdkCall\":\"init\"}");
        // Cleared after init so that received().get(0) is the backspace message, not info or
        // initFinish.
        ShadowLog.clear();
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("backspace", received().get(0).getString("unityCall"));
    }

    @Test
    public void unknownKeyReachesBuglyPlugin() throws Exception {
        call("{\"sdkCall\":\"init\"}");
        // An unrecognised command goes to the plugins, so it is the plugin, not the bridge, that
        // logs "userId u-7" under CrashReport.
        assertEquals(null, call("{\"sdkCall\":\"bugly\",\"handle\":\"userId\",\"userId\":\"u-7\"}"));
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            seen |= item.msg.equals("userId u-7");
        }
        assertTrue(seen);
    }

    @Test
    public void malformedOrKeylessJsonGivesError() throws Exception {
        // Unparsable JSON and JSON with no sdkCall key both reply success "0". The first also
        // replies with an error entry.
        JSONObject bad = call("{not json");
        assertEquals("error", bad.getString("unityCall"));
        assertEquals("0", bad.getString("success"));
        assertNotNull(bad.getString("error"));
        assertEquals("0", call("{\"x\":1}").getString("success"));
    }
}
