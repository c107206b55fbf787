/*
 * Drives the whole app through the game bridge, as the game scripts would. Each test first calls
 * startGame, which launches the app from its launcher, agrees to the privacy dialog and waits for
 * initFinish; the tests that need a user then call logIn. Each test sends JSON sdkCall messages
 * with game() and checks up to three results: what the server recorded, which dialogs the SDK
 * shows, and the unityCall messages logged to the game. The direct reply of game() is parsed as
 * JSON where the SDK answers at once, as for a bad pay or info.
 */
package com.p8.dhxjhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends AppTestBase {

    /**
     * A complete pay call. The first pay test strips productId from it to make an invalid order.
     * Both uses share order id cp-1, so looking up cp-1 on the server shows whether an order was
     * created.
     */
    private static final String ORDER = "{\"sdkCall\":\"pay\",\"orderId\":\"cp-1\",\"moneyNum\":\"6\",\"roleid\":\"r1\","
            + "\"rolename\":\"Hero\",\"level\":\"3\",\"productId\":\"gem60\",\"productName\":\"60 gems\","
            + "\"serverName\":\"S1\",\"serverId\":\"1\",\"extraInfo\":\"x\"}";

    @Test
    public void loginFromTheGameShowsSdkLoginAndSendsTheUser() throws Exception {
        startGame();
        logIn("player01", "secret01");
        // logIn has already waited for this message, so index 0 is present.
        JSONObject login = toGame("login").get(0);
        Map<String, String> user = server.user("player01");
        // The id the game gets must be the uid the server assigned at registration, looked up here
        // by the account name.
        assertEquals(user.get("uid"), login.getString("id"));
        assertEquals("player01", login.getString("name"));
        assertFalse(login.getString("sessionId").isEmpty());
    }

    @Test
    public void logoutReopensLoginUnlessOnly() throws Exception {
        startGame();
        logIn("player02", "secret02");
        Dialog shown = latestDialog();
        // With only=1 the logout still reaches the server (status 0), but the latest dialog stays
        // the one shown before, so no login UI is reopened.
        game("{\"sdkCall\":\"logout\",\"only\":\"1\"}");
        assertEquals("0", server.received("/api/loginout").get(0).get("status"));
        assertEquals(shown, latestDialog());

        game("{\"sdkCall\":\"logout\"}");
        // Without only, a dialog is shown again, prefilled with the account that just logged out.
        assertTrue(latestDialog().isShowing());
        assertEquals("player02", ((TextView) view(latestDialog(), "p_switch_account_username_et")).getText().toString());
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        startGame();
        logIn("player03", "secret03");
        for (int type = 1; type <= 3; type++) {
            // RoleLevel is set to the report type, so the level in each server record tells which
            // report produced it.
            game("{\"sdkCall\":\"report\",\"RoleId\":\"r1\",\"RoleName\":\"Hero\",\"RoleLevel\":\"" + type + "\",\"Vip\":\"0\","
                    + "\"ServerID\":\"1\",\"ServerName\":\"S1\",\"CreateTime\":\"1700000000\",\"diamond\":\"0\",\"type\":" + type + "}");
        }
        // Waiting for enterGame alone is enough to start checking; settle then lets any remaining
        // work finish before createRole is counted.
        waitFor(() -> server.received("/log/enterGame").size() == 1);
        settle();
        Map<String, String> created = server.received("/log/createRole").get(0);
        assertEquals("r1", created.get("roleid"));
        // Level 1 shows this record came from the type-1 report.
        assertEquals("1", created.get("level"));
        assertEquals(server.user("player03").get("uid"), created.get("uid"));
        assertEquals("2", server.received("/log/enterGame").get(0).get("level"));
        assertEquals(1, server.received("/log/createRole").size()); // a level-up (3) goes to the attribution plugins only
    }

    @Test
    public void payCreatesTheOrderAndOpensPayDialogAndBadOrderGivesError() throws Exception {
        startGame();
        logIn("player04", "secret04");
        // With productId missing, the bridge replies at once with success "0", and no order cp-1
        // exists on the server.
        JSONObject bad = new JSONObject(game(ORDER.replace("\"productId\":\"gem60\",", "")));
        assertEquals("0", bad.getString("success"));
        assertNull(server.order("cp-1"));

        // In this locale the default number format uses a decimal comma, so the "6.00" asserted
        // below checks that the price text does not follow the default locale.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        game(ORDER);
        waitFor(() -> view(latestDialog(), "p_pay_name") != null);
        // moneyNum "6" reaches the server as 600, a factor of 100, while the dialog still shows
        // 6.00.
        assertEquals("600", server.order("cp-1").get("money"));
        assertEquals("60 gems", ((TextView) view(latestDialog(), "p_pay_name")).getText().toString());
        assertEquals("6.00", ((TextView) view(latestDialog(), "p_pay_price")).getText().toString());
    }

    @Test
    public void exitReachesTheGameDialogAndInfoCarriesP8Fields() throws Exception {
        startGame();
        game("{\"sdkCall\":\"sdk_exit\",\"t1\":\"Bye\"}");
        // The t1 field becomes the title of the exit AlertDialog.
        assertEquals("Bye", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
        JSONObject info = new JSONObject(game("{\"sdkCall\":\"info\"}"));
        assertEquals("1001", info.getJSONObject("game").getString("aid"));
        assertEquals("p8dhxjhw", info.getJSONObject("app").getString("site"));
        assertEquals("local-sign-key", info.getJSONObject("app").getString("key"));
        // p8_device is itself a JSON string inside app, so it is parsed a second time.
        assertTrue(new JSONObject(info.getJSONObject("app").getString("p8_device")).has("cpuFeatures"));
    }
}
