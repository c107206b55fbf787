/*
 * Drives the SDK's login screens end to end under Robolectric, against the local platform server
 * that SdkTestBase starts and initialises the SDK with before each test. Each test reaches a
 * dialog through the chooser and types into views found by resource id name. It then clicks and
 * pumps the main looper with waitFor until the login listener has filled loggedIn or a toast
 * appears. Finally it compares the result with what the server recorded.
 */
package com.wx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest extends SdkTestBase {

    @Test
    public void initSucceedsAndFirstLoginShowsChooser() throws Exception {
        // onInitSuccess is the only callback that stores "ok"; an init failure would leave its
        // message here instead.
        assertEquals("ok", initResult);
        Dialog login = toAccountLogin();
        assertNotNull(view(login, "p_login_register_tv"));
        assertNotNull(view(login, "p_login_find_password"));
    }

    @Test
    public void registeringByEmailLogsIn() throws Exception {
        registerAndLogin("ann@example.com");
        // registerAndLogin returns once the register request has arrived and replies have settled,
        // but the login callback can still be pending.
        waitFor(() -> loggedIn != null);
        assertEquals(server.user("ann@example.com").get("uid"), loggedIn.getUid());
        assertEquals(server.user("ann@example.com").get("sessionid"), loggedIn.getSessionid());
    }

    @Test
    public void accountAndPasswordLoginAndWrongPasswordOnADeviceWithTheKnownBadAndroidId() throws Exception {
        // Overwrites the ANDROID_ID that setup wrote with the value the test name calls the known
        // bad one. This is set before the login dialog opens, so every request below is built with
        // it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        serverAccount("bob@example.com", "secret123");
        Dialog login = toAccountLogin();
        agree(login);
        type(login, "p_login_username_et", "bob@example.com");
        type(login, "p_login_password_et", "wrong-pass");
        click(login, "p_login_button");
        // Nothing else toasts on this path, so the first toast to appear is the refusal for the
        // wrong password.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(loggedIn);

        // The same dialog is reused, and passwordLogin clears loggedIn first, so only this second
        // attempt can satisfy its wait.
        passwordLogin(login, "bob@example.com", "secret123");
        assertEquals(server.user("bob@example.com").get("uid"), loggedIn.getUid());
        // Both requests carry the one device UUID made from the device id.
        List<Map<String, String>> logins = server.received("/api/login");
        String adid = logins.get(0).get("adid");
        // The value matches itself after a UUID.fromString round trip, so adid is a canonical UUID
        // string; the next line shows it is the same on both requests.
        assertEquals(adid, UUID.fromString(adid).toString());
        assertEquals(adid, logins.get(1).get("adid"));
    }

    @Test
    public void savedUserIsLoggedInAgainFromWelcomeScreen() throws Exception {
        registerAndLogin("cid@example.com");
        waitFor(() -> loggedIn != null);
        String uid = loggedIn.getUid();
        // Cleared so the wait below only passes on a fresh login callback, not on the one left
        // over from registering.
        loggedIn = null;

        WXSDK.getInstance().login();
        // With a saved user, login brings up a welcome screen that logs in again without any
        // input.
        waitFor(() -> shown("p_welcome_account"));
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUid());
    }
}
