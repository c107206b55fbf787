/*
 * Tests the SDK's login dialogs by calling WXSDK directly: the chooser of saved accounts and its
 * session login, guest login, the channel guest's screenshot offer, logout, and the welcome
 * screen's switch button. chooserAfterLogout is the shared step between logins. It waits out the
 * click guard, logs out, clears loggedIn and calls login, so the chooser is shown for the accounts
 * saved so far. Each test sets up accounts on the server with serverAccount, logs in through the
 * dialogs, and compares the server's request log with what the dialogs show and with loggedIn. The
 * last two tests work on UserDbManager directly through save and savedAccounts.
 */
package com.wx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.common.UserDbManager;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.PTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The account chooser, guest login, the channel guest's screenshot offer, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountChooserTest extends SdkTestBase {

    private Dialog chooserAfterLogout() throws InterruptedException {
        later(3);
        WXSDK.getInstance().logout();
        // Cleared, so a later wait for loggedIn != null only passes on a new login.
        loggedIn = null;
        WXSDK.getInstance().login();
        waitFor(() -> shown("p_switch_account_more"));
        return latestDialog();
    }

    @Test
    public void chooserListsSavedAccountsNewestFirstAndLogsInThePickedOne() throws Exception {
        serverAccount("alice01", "secret1");
        serverAccount("bobby02", "secret2");
        passwordLogin(toAccountLogin(), "alice01", "secret1");
        String alice = loggedIn.getUid();
        // From the chooser, "more" leads to the account login, where the second account logs in.
        click(chooserAfterLogout(), "p_switch_account_more");
        passwordLogin(latestDialog(), "bobby02", "secret2");
        Dialog chooser = chooserAfterLogout();
        // The chooser is prefilled with the account that logged in last.
        assertEquals("bobby02", text(chooser, "p_switch_account_username_et"));

        click(chooser, "p_switch_account_drop_down");
        // The drop-down opens a popup whose content is a ListView. Its rows are read through the
        // adapter because the list is not laid out.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(List.of("bobby02", "alice01"), rows);
        // Position 1 is the second row, alice01, since the newest account comes first.
        list.performItemClick(null, 1, 1);
        assertEquals("alice01", text(chooser, "p_switch_account_username_et"));

        click(chooser, "p_switch_account_button");
        waitFor(() -> loggedIn != null);
        assertEquals(alice, loggedIn.getUid());
        List<Map<String, String>> logins = server.received("/api/login");
        Map<String, String> session = logins.get(logins.size() - 1);
        // The chooser logs in by the saved session: the password is sent empty and the uid
        // identifies the account.
        assertEquals("", session.get("password"));
        assertEquals(alice, session.get("uid"));
    }

    @Test
    public void deadSessionFromChooserFallsBackToAccountLogin() throws Exception {
        serverAccount("alice01", "secret1");
        passwordLogin(toAccountLogin(), "alice01", "secret1");
        Dialog chooser = chooserAfterLogout();
        // A new server login for alice01, made outside the SDK, leaves the session the SDK saved
        // out of date. The chooser's session login then fails with the toast below and falls back
        // to the account login form.
        serverCall("/api/login", "account=alice01&password=secret1");
        click(chooser, "p_switch_account_button");
        waitFor(() -> shown("p_login_username_et"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(loggedIn);
    }

    @Test
    public void guestLoginCreatesTheGuestAccountOnceAndReusesIt() throws Exception {
        WXSDK.getInstance().login();
        waitFor(() -> shown("p_ll_tourist"));
        click(latestDialog(), "p_ll_tourist");
        waitFor(() -> shown("p_tv_continue"));
        // The guest account is the one registered through /api/regist2; the next screen shows its
        // name with the guest prefix.
        String account = server.received("/api/regist2").get(0).get("account");
        assertEquals("游客: " + account, text(latestDialog(), "p_tv_name"));
        click(latestDialog(), "p_tv_continue");
        waitFor(() -> loggedIn != null);
        String uid = loggedIn.getUid();
        assertEquals(account, loggedIn.getAccount());

        click(chooserAfterLogout(), "p_ll_tourist");
        waitFor(() -> shown("p_tv_continue"));
        assertEquals("游客: " + account, text(latestDialog(), "p_tv_name"));
        click(latestDialog(), "p_tv_continue");
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUid());
        // The second guest login reuses the saved guest, so the guest account is fetched and
        // registered only once.
        assertEquals(1, server.received("/api/getGuestAccount").size());
        assertEquals(1, server.received("/api/regist2").size());
    }

    @Test
    public void channelGuestIsOfferedItsAccountScreenshotOnce() throws Exception {
        // With bindOpen set on the server, createUser for a channel user shows the screenshot
        // dialog, with the new account and its server password.
        server.bindOpen = true;
        WXSDK.getInstance().createUser("g-1001", "google-token");
        waitFor(() -> shown("p_screenshot_button"));
        Dialog shot = latestDialog();
        String account = text(shot, "p_screenshot_account");
        assertEquals(server.user(account).get("password"), text(shot, "p_screenshot_password"));

        click(shot, "p_screenshot_button");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1111 with result 0, which is PERMISSION_GRANTED, lets the SDK save the
        // screenshot. The dialog then closes, and PTools finds a screenshot for the account.
        WXSDK.getInstance().onRequestPermissionsResult(activity, 1111,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertFalse(shot.isShowing());
        assertTrue(PTools.checkScreenShot(account));

        WXSDK.getInstance().createUser("g-1001", "google-token");
        // The second createUser for the same channel id reaches the server, but no new dialog
        // opens: the latest dialog is still the first one.
        waitFor(() -> server.received("/api/createChannelUser").size() == 2);
        settle();
        assertSame(shot, latestDialog());
    }

    @Test
    public void logoutTellsTheListenerAndTheNextLoginShowsTheChooser() throws Exception {
        serverAccount("alice01", "secret1");
        passwordLogin(toAccountLogin(), "alice01", "secret1");
        String uid = loggedIn.getUid();
        String[] heard = new String[1];
        // A one-element array lets the lambda store the message it hears.
        WXSDK.getInstance().setLogoutListener(msg -> heard[0] = msg);
        int logins = server.received("/api/login").size();

        Dialog chooser = chooserAfterLogout();
        assertEquals("success", heard[0]);
        assertNull(SdkManager.getUserInfo());
        Map<String, String> report = server.received("/api/loginout").get(0);
        // Checks the reported uid and the status 0 in one comparison.
        assertEquals(uid + "/0", report.get("uid") + "/" + report.get("status"));
        settle();
        assertNull(loggedIn);
        // No new /api/login request: logging out does not start a login by itself.
        assertEquals(logins, server.received("/api/login").size());

        // Closing the chooser leaves no one logged in.
        click(chooser, "p_iv_close");
        assertFalse(chooser.isShowing());
        assertNull(loggedIn);
    }

    @Test
    public void switchingAccountOnTheWelcomeScreenStopsTheAutoLogin() throws Exception {
        serverAccount("alice01", "secret1");
        passwordLogin(toAccountLogin(), "alice01", "secret1");
        later(3);
        loggedIn = null;
        int logins = server.received("/api/login").size();
        // A saved session makes login show the welcome screen rather than the chooser.
        WXSDK.getInstance().login();
        waitFor(() -> shown("p_welcome_switch"));
        click(latestDialog(), "p_welcome_switch");
        waitFor(() -> shown("p_switch_account_more"));
        // Real time passes and settle runs pending work, which gives any scheduled auto-login time
        // to fire. The asserts show it did not: the chooser is still shown and no login request
        // was sent.
        Thread.sleep(2500);
        settle();
        assertTrue(shown("p_switch_account_more"));
        assertNull(loggedIn);
        assertEquals(logins, server.received("/api/login").size());
    }

    @Test
    public void savedAccountsLeaveOutSessionlessChannelAccounts() {
        save("100", "first", "0", "s1");
        // An account with istemp "247" and an empty session is not listed by getUserList.
        save("101", "gg-temp", "247", "");
        assertEquals(List.of("first"), savedAccounts());
    }

    @Test
    public void upgradeFromTheOldAccountTableAddsEachMissingAccountOnce() throws Exception {
        save("100", "first", "0", "s1");
        save("101", "second", "0", "s2");
        // Opens User.db through DbUtils at version 5 with a no-op upgrade and writes rows with it.
        // Row 100 duplicates an account already saved; row 102 is new.
        DbUtils older = DbUtils.create(activity, "User.db", 5, (db, oldVersion, newVersion) -> { });
        for (String[] row : new String[][]{{"100", "first"}, {"102", "third"}}) {
            UserEntity old = new UserEntity();
            old.setUid(row[0]);
            old.setAccount(row[1]);
            old.setIstemp("0");
            old.setSessionid("s");
            older.saveBindingId(old);
        }
        // initDb must merge the rows so each account appears once. The list is sorted because only
        // the set of accounts is checked, not their order.
        UserDbManager.getInstance().initDb();
        List<String> accounts = savedAccounts();
        Collections.sort(accounts);
        assertEquals(List.of("first", "second", "third"), accounts);
    }

    private static List<String> savedAccounts() {
        List<String> accounts = new ArrayList<>();
        for (UserInfo user : UserDbManager.getInstance().getUserList()) {
            accounts.add(user.getAccount());
        }
        return accounts;
    }

    private static void save(String uid, String account, String istemp, String session) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setAccount(account);
        user.setIstemp(istemp);
        user.setSessionid(session);
        UserDbManager.getInstance().saveUser(user);
    }
}
