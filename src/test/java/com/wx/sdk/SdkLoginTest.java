package com.wx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest extends SdkTestBase {

    /** Opens the account login dialog the way a first-time user reaches it. */
    private Dialog openAccountLogin() throws Exception {
        WXSDK.getInstance().login();
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_switch_account_more") != null);
        click(latestDialog(), "p_switch_account_more");
        waitFor(() -> view(latestDialog(), "p_login_username_et") != null);
        return latestDialog();
    }

    private void register(String email, String password) throws Exception {
        click(openAccountLogin(), "p_login_register_tv");
        waitFor(() -> view(latestDialog(), "p_bt_reg") != null);
        Dialog register = latestDialog();
        type(register, "p_email", email);
        type(register, "p_register_password_et", password);
        click(register, "p_bt_reg");
        waitFor(() -> loggedIn != null);
    }

    @Test
    public void initSucceedsAndFirstLoginShowsChooser() throws Exception {
        assertEquals("ok", initResult);
        Dialog login = openAccountLogin();
        assertNotNull(view(login, "p_login_register_tv"));
        assertNotNull(view(login, "p_login_find_password"));
    }

    @Test
    public void registeringByEmailLogsIn() throws Exception {
        register("ann@example.com", "secret123");
        assertEquals(server.user("ann@example.com").get("uid"), loggedIn.getUid());
        assertEquals(server.user("ann@example.com").get("sessionid"), loggedIn.getSessionid());
    }

    @Test
    public void accountAndPasswordLoginAndWrongPassword() throws Exception {
        register("bob@example.com", "secret123");
        WXSDK.getInstance().logout();
        loggedIn = null;

        Dialog login = openAccountLogin();
        type(login, "p_login_username_et", "bob@example.com");
        type(login, "p_login_password_et", "wrong-pass");
        click(login, "p_login_button");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(loggedIn);

        type(login, "p_login_password_et", "secret123");
        click(login, "p_login_button");
        waitFor(() -> loggedIn != null);
        assertEquals(server.user("bob@example.com").get("uid"), loggedIn.getUid());
    }

    @Test
    public void savedUserIsLoggedInAgainFromWelcomeScreen() throws Exception {
        register("cid@example.com", "secret123");
        String uid = loggedIn.getUid();
        loggedIn = null;

        WXSDK.getInstance().login();
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_welcome_account") != null);
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUid());
    }

    @Test
    public void guestLoginCreatesDefaultAccount() throws Exception {
        WXSDK.getInstance().login();
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_ll_tourist") != null);
        click(latestDialog(), "p_ll_tourist");
        waitFor(() -> view(latestDialog(), "p_tv_continue") != null);
        click(latestDialog(), "p_tv_continue");
        waitFor(() -> loggedIn != null);
        assertEquals(server.received("/api/getGuestAccount").size(), 1);
        assertNotNull(server.user(loggedIn.getUid()));
    }
}
