package com.wx.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.wx.channel.GPManage;
import com.wx.channel.GPayManage;
import com.wx.channel.Platform;
import com.wx.common.tools.SpTools;
import com.wx.platform.WXCommPlatform;
import com.wx.platform.abs.IChannel;
import com.wx.platform.control.WXControlCenter;
import com.wx.sdk.callback.PInitListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.common.MinorGuard;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.InitInfo;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.PPermission;
import com.wx.sdk.utils.SPutils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/** Starts the platform server stand-in and an activity, and inits the SDK against them. */
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity activity;
    protected String initResult;
    protected UserEntity loggedIn;
    protected String loginFailure;
    protected InitInfo info;

    @Before
    public void startSdk() throws Exception {
        com.wx.sdk.utils.LogUtils.isDebug = true;
        // Runs before anything else is built, so this test starts from empty static state.
        freshInstall();
        server = PlatformServer.start();
        server.loginSwitch = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed Android id gives the same device UUID on every run; a test can override it
        // before logging in.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SpTools.getInstance().init(activity);
        Map<String, String> urls = new HashMap<>();
        // All three URL keys point at the local server. They are stored after SpTools is
        // initialised and before initSDK, so every request goes to it.
        for (String key : new String[]{"platform_url", "rg_url", "fcm_url"}) {
            urls.put(key, server.baseUrl());
        }
        SpTools.getInstance().putAll(urls);
        // Listeners are set before initSDK so that the init answer is not missed.
        WXSDK.getInstance().setInitListener(new PInitListener() {
            public void onInitSuccess(String msg) { initResult = "ok"; }
            public void onInitFailure(String msg) { initResult = msg; }
        });
        WXSDK.getInstance().setLoginListener(new PLoginListener() {
            public void onLoginSuccess(UserEntity entity) { loggedIn = entity; }
            public void onLoginFailure(String msg) { loginFailure = msg; }
            public void onChannelLogin() { }
        });
        info = new InitInfo();
        info.setAid("1001");
        info.setSite("p8dhxjhw");
        info.setKey("local-sign-key");
        info.setChannelId("116");
        WXSDK.getInstance().initSDK(activity, info);
        // Init is done only when the callback has fired and the loginSwitch request has arrived;
        // settle then lets the reply to that request be handled.
        waitFor(() -> initResult != null && !server.received("/api/loginSwitch").isEmpty());
        settle();
    }

    /**
     * Forgets what the app kept in static fields during an earlier test, as a fresh install in a
     * fresh process would: its singletons are made anew, its listeners forgotten and its stores
     * opened anew.
     */
    protected static void freshInstall() throws Exception {
        // In each class, clears static fields of the class's own type (singletons), UserInfo,
        // IChannel and any interface type (listeners).
        for (Class<?> c : new Class<?>[]{WXCommPlatform.class, WXControlCenter.class, IChannel.class, Platform.class,
                GPManage.class, GPayManage.class, WXSDK.class, SdkManager.class, UserDbManager.class, SPutils.class, PPermission.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == UserInfo.class
                        || f.getType() == IChannel.class || f.getType().isInterface())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // DbUtils caches opened databases in the static map "instances"; clearing it makes the
        // next test open its stores anew.
        Field databases = DbUtils.class.getDeclaredField("instances");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
    }

    @After
    public void stopServer() {
        // MinorGuard is not in freshInstall's list, so its timing state is cleared here.
        MinorGuard.getInstance().reset();
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies already on their way arrive and be handled. */
    protected static void settle() throws InterruptedException {
        // About 300 ms of real time in 30 ms steps. The sleeps are real because replies arrive on
        // other threads, not on the looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock. The first idle lets a condition that already holds
        // pass without sleeping, and the final assert reports the timeout.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Dialog dialog, String idName) {
        // Looks the id up by name. An unknown name gives 0 and findViewById returns null, so
        // callers then fail on a null view.
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return dialog.findViewById(id);
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    /** True once the latest dialog shown has a view of this id name. */
    protected static boolean shown(String idName) {
        return latestDialog() != null && view(latestDialog(), idName) != null;
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected static void click(Dialog dialog, String idName) {
        // performClick is false when no click listener ran, so the assert fails with the id's
        // name.
        assertTrue(idName, view(dialog, idName).performClick());
        idle();
    }

    /** Lets the given time pass on the main looper (delayed posts run, the clock moves on). */
    protected static void later(int seconds) {
        // Advances Robolectric's looper clock, not the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Sends a request to the server as another device would, outside this SDK. */
    protected void serverCall(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response makes the call wait until the server has handled the request.
        c.getInputStream().close();
    }

    protected void serverAccount(String account, String password) throws IOException {
        // The form is not URL-encoded, so the account and password must contain no & or =.
        serverCall("/api/regist2", "account=" + account + "&password=" + password);
    }

    /** With nobody logged in: login shows the chooser, and "other account" the account login dialog. */
    protected Dialog toAccountLogin() throws InterruptedException {
        WXSDK.getInstance().login();
        waitFor(() -> shown("p_switch_account_more"));
        click(latestDialog(), "p_switch_account_more");
        return latestDialog();
    }

    /** Ticks the account login dialog's agreement box unless it is ticked already. */
    protected static void agree(Dialog login) {
        CheckBox agree = (CheckBox) view(login, "p_cb_check");
        // performClick toggles the box, so it is clicked only when unticked.
        if (!agree.isChecked()) agree.performClick();
    }

    /** Types account and password into the account login dialog, ticks the agreement if asked, logs in. */
    protected void passwordLogin(Dialog login, String account, String password) throws InterruptedException {
        // Cleared so that the wait below sees this login and not an earlier one.
        loggedIn = null;
        type(login, "p_login_username_et", account);
        type(login, "p_login_password_et", password);
        agree(login);
        click(login, "p_login_button");
        waitFor(() -> loggedIn != null);
    }

    /**
     * Registers an e-mail account through the SDK's own screens and lets the answer be handled:
     * logged in, or asked for the real name first.
     */
    protected void registerAndLogin(String email) throws InterruptedException {
        WXSDK.getInstance().login();
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_switch_account_more") != null);
        click(latestDialog(), "p_switch_account_more");
        click(latestDialog(), "p_login_register_tv");
        Dialog register = latestDialog();
        type(register, "p_email", email);
        type(register, "p_register_password_et", "secret123");
        click(register, "p_bt_reg");
        // Waits for the request, not the login, because the answer may be the real-name dialog;
        // callers wait for what they expect.
        waitFor(() -> !server.received("/api/regist2").isEmpty());
        settle();
    }
}
