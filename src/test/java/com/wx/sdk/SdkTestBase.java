package com.wx.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.wx.common.tools.SpTools;
import com.wx.sdk.callback.PInitListener;
import com.wx.sdk.callback.PLoginListener;
import com.wx.sdk.common.MinorGuard;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.InitInfo;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.SPutils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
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
        server = PlatformServer.start();
        server.loginSwitch = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The store SPutils keeps open outlives a test; open this test's own, as on a fresh install.
        Field store = SPutils.class.getDeclaredField("utils");
        store.setAccessible(true);
        store.set(null, null);
        SpTools.getInstance().init(activity);
        Map<String, String> urls = new HashMap<>();
        for (String key : new String[]{"platform_url", "rg_url", "fcm_url"}) {
            urls.put(key, server.baseUrl());
        }
        SpTools.getInstance().putAll(urls);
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
        waitFor(() -> initResult != null && !server.received("/api/loginSwitch").isEmpty());
        settle();
    }

    @After
    public void stopServer() {
        // The SDK's singletons and its user database outlive a test: forget this test's accounts.
        List<UserInfo> cached = UserDbManager.getInstance().getAllUsers();
        if (cached != null) {
            for (UserInfo user : cached) UserDbManager.getInstance().deleteUser(user.getUid());
        }
        MinorGuard.getInstance().reset();
        SdkManager.setUserInfo(null);
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies already on their way arrive and be handled. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return dialog.findViewById(id);
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected static void click(Dialog dialog, String idName) {
        assertTrue(idName, view(dialog, idName).performClick());
        idle();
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
        waitFor(() -> !server.received("/api/regist2").isEmpty());
        settle();
    }
}
