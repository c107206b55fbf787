/*
 * Tests the Google channel through the game bridge: sign-in from the account chooser's Google
 * button, purchases through the Google Play row of the SDK pay dialog, and the event lists
 * recorded by the Facebook and Firebase loggers. A test scripts each purchase with
 * BillingClient.completeNextPurchase before the pay reaches Play; in the cancel test, a pay with
 * nothing scripted ends in payFailure. owned() reads what Play still holds, so a test can tell
 * whether the SDK consumed a purchase after the server accepted its receipt. openPay and
 * pickGooglePlay are kept apart, so a test can change conditions between opening the dialog and
 * choosing Play.
 */
package com.p8.dhxjhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Google channel: Google sign-in, Google Play purchases and the Facebook and Firebase events. */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelTest extends AppTestBase {

    /** Opens the account chooser from the game and taps its Google button; returns the sign-in screen asked for. */
    private Intent googleButton() throws Exception {
        game("{\"sdkCall\":\"login\"}");
        waitFor(() -> shown("p_ll_gg"));
        click(latestDialog(), "p_ll_gg");
        // The intent of the activity started for a result is the sign-in request. Callers feed a
        // result back to the activity against this same intent.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The game's pay of 60 gems for this order and role, up to the SDK's pay dialog. */
    private void openPay(String cpOrder, String roleId) throws Exception {
        later(3); // the SDK's two-second click guard lapses
        game("{\"sdkCall\":\"pay\",\"orderId\":\"" + cpOrder + "\",\"moneyNum\":\"6\",\"roleid\":\"" + roleId + "\",\"rolename\":\"Hero\","
                + "\"level\":\"3\",\"productId\":\"gem60\",\"productName\":\"60 gems\",\"serverName\":\"S1\",\"serverId\":\"1\",\"extraInfo\":\"x\"}");
        // The pay dialog is ready once its list of pay methods is shown.
        waitFor(() -> shown("p_pay_list"));
    }

    /** In the SDK's pay dialog the player picks Google Play. */
    private static void pickGooglePlay() throws Exception {
        // The row is picked by its visible label, so the order of rows in the list does not
        // matter.
        shadowOf((ListView) view(latestDialog(), "p_pay_list")).clickFirstItemContainingText("Google Play");
        settle();
    }

    private void payByGooglePlay(String cpOrder, String roleId) throws Exception {
        openPay(cpOrder, roleId);
        pickGooglePlay();
    }

    /** Purchases the device's Play account owns and has not consumed. */
    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        // The callback adds into the list. idle() runs before the return so the callback has
        // filled it by then.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> owned.addAll(list));
        idle();
        return owned;
    }

    /** The game's order of the SDK order a receipt was sent for. */
    private String orderOf(Map<String, String> verify) {
        // The receipt's order_id is looked up with server.order, and that order's cp_order_id is
        // read back, so a receipt can be matched to the game's order.
        return server.order(verify.get("order_id")).get("cp_order_id");
    }

    @Test
    public void googleSignInLogsInTheChannelUserAndCancelShowsFailure() throws Exception {
        startGame();
        Intent signIn = googleButton();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        // A cancelled sign-in must show the failure toast with the Google status code and send no
        // login to the game.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("登录失败: 12501", ShadowToast.getTextOfLatestToast());
        assertTrue(toGame("login").isEmpty());

        // The click guard must lapse before the Google button is tapped a second time.
        later(3);
        // A successful result carries the Google id, the id token and the display name.
        shadowOf(activity).receiveResult(googleButton(), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1001")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
        waitFor(() -> !toGame("login").isEmpty());
        Map<String, String> created = server.received("/api/createChannelUser").get(0);
        // The channel user is created on the server under channel id 247, with the Google id as
        // its channelUid.
        assertEquals("247", created.get("channelid"));
        assertEquals("g-1001", created.get("channelUid"));
        JSONObject login = toGame("login").get(0);
        Map<String, String> user = server.user(login.getString("id"));
        // The session the game received must match the one the server holds for the uid sent to
        // the game.
        assertEquals(user.get("sessionid"), login.getString("sessionId"));
    }

    @Test
    public void googlePlayPurchaseIsVerifiedConsumedAndReported() throws Exception {
        startGame();
        logIn("player01", "secret01");
        // Scripted before the pay, so Play returns this order id and token when Google Play is
        // picked.
        BillingClient.completeNextPurchase("GPA.1", "tok-1");
        payByGooglePlay("cp-1", "r1");
        waitFor(() -> !toGame("paySuccess").isEmpty());
        Map<String, String> verify = server.received("/api/verifyReceiptGooGle").get(0);
        assertEquals("cp-1", orderOf(verify));
        assertEquals("gem60", verify.get("productId"));
        assertEquals("tok-1", verify.get("token"));
        // An empty owned list after success shows the SDK consumed the purchase once the server
        // accepted it.
        assertTrue(owned().isEmpty());
        assertEquals("cp-1", server.received("/sdk/clientpaysuccess").get(0).get("orderid"));
        assertEquals("cp-1", server.received("/adv/sdkPay").get(0).get("orderid"));
        assertEquals("cp-1", toGame("paySuccess").get(0).getString("orderId"));
    }

    @Test
    public void cancelledPurchaseFailsAndOneTheServerRejectsStaysOwned() throws Exception {
        startGame();
        logIn("player02", "secret02");
        payByGooglePlay("cp-1", "r1");
        // Nothing was scripted for this pay, so Play gives no purchase; the game gets payFailure
        // and no receipt is sent.
        assertEquals("cp-1", toGame("payFailure").get(0).getString("orderId"));
        assertTrue(server.received("/api/verifyReceiptGooGle").isEmpty());

        BillingClient.completeNextPurchase("GPA.2", "tok-2");
        payByGooglePlay("cp-2", "r1");
        waitFor(() -> !toGame("paySuccess").isEmpty());
        // GPA.3 reuses token tok-2, which the server has already accepted for cp-2. That makes the
        // second verify record belong to cp-3, and the one purchase left owned is the rejected
        // one, which was not consumed.
        BillingClient.completeNextPurchase("GPA.3", "tok-2"); // a receipt already used: the server refuses it
        payByGooglePlay("cp-3", "r1");
        waitFor(() -> toGame("payFailure").size() == 2);
        assertEquals("cp-3", toGame("payFailure").get(1).getString("orderId"));
        assertEquals("cp-3", orderOf(server.received("/api/verifyReceiptGooGle").get(1)));
        assertEquals(1, owned().size());
    }

    @Test
    public void purchaseLeftUnconsumedIsVerifiedForItsOwnOrderAndConsumedAtNextStart() throws Exception {
        startGame();
        logIn("player03", "secret03");
        // The purchase is scripted and the host taken down only after the pay dialog is open, so
        // only the receipt upload fails, not the order creation.
        openPay("cp-1", "r1");
        BillingClient.completeNextPurchase("GPA.1", "tok-1");
        server.downHosts.add("127.0.0.1"); // the receipt does not reach the server
        pickGooglePlay();
        assertEquals("cp-1", toGame("payFailure").get(0).getString("orderId"));
        // The purchase stays owned because its receipt never reached the server.
        assertEquals(1, owned().size());

        server.downHosts.clear();
        restart();
        // On the new start the SDK finds the owned purchase, verifies it and consumes it. The
        // check below shows it was verified for cp-1, the order it was bought for, and that the
        // order is now paid.
        waitFor(() -> owned().isEmpty());
        assertEquals("cp-1", orderOf(server.received("/api/verifyReceiptGooGle").get(0)));
        assertEquals("true", server.order("cp-1").get("paid"));
    }

    @Test
    public void roleReportsAndAPurchaseSendFacebookAndFirebaseEvents() throws Exception {
        startGame();
        logIn("player04", "secret04");
        for (int type = 1; type <= 3; type++) {
            game("{\"sdkCall\":\"report\",\"RoleId\":\"r1\",\"RoleName\":\"Hero\",\"RoleLevel\":\"" + type + "\",\"Vip\":\"0\","
                    + "\"ServerID\":\"1\",\"ServerName\":\"S1\",\"CreateTime\":\"1700000000\",\"diamond\":\"0\",\"type\":" + type + "}");
        }
        BillingClient.completeNextPurchase("GPA.1", "tok-1");
        payByGooglePlay("cp-1", "r1");
        // The expected order of Facebook events: index 3 is wx_login, and its bundle is checked
        // below for the account id.
        assertEquals(List.of("wx_active", "fb_mobile_complete_registration", "wx_register", "wx_login", "fb_mobile_level_achieved",
                "wx_upgrade", "wx_recharge", "wx_daily_recharge"), names(AppEventsLogger.LOGGED));
        assertEquals(List.of("wxf_active", "sign_up", "login", "level_up", "purchase", "wxf_recharge", "wxf_daily_recharge"),
                names(FirebaseAnalytics.LOGGED));
        // The wx_login event's account_id is the server uid of the logged-in player.
        assertEquals(server.user("player04").get("uid"), AppEventsLogger.LOGGED.get(3).second.getString("account_id"));
        // Firebase index 4 is purchase, which carries the Play order id. Index 6 is
        // wxf_daily_recharge, which carries the game's order id.
        assertEquals("GPA.1", FirebaseAnalytics.LOGGED.get(4).second.getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        assertEquals("cp-1", FirebaseAnalytics.LOGGED.get(6).second.getString("orderId"));
    }

    @Test
    public void dailyRechargeEventIsSentOncePerDayPerRole() throws Exception {
        startGame();
        logIn("player05", "secret05");
        int n = 0;
        for (String role : new String[]{"r1", "r1", "r2"}) {
            // paid is a fresh, effectively final copy of the count for each pass, so the lambda
            // can use it. The three pays are numbered 1, 2 and 3.
            int paid = ++n;
            BillingClient.completeNextPurchase("GPA." + paid, "tok-" + paid);
            payByGooglePlay("cp-" + paid, role);
            waitFor(() -> toGame("paySuccess").size() == paid);
        }
        // r1 pays twice and r2 once. Each role gets one daily-recharge event, so the second r1 pay
        // sends none.
        assertEquals(List.of("r1", "r2"), roles(AppEventsLogger.LOGGED, "wx_daily_recharge"));
        assertEquals(List.of("r1", "r2"), roles(FirebaseAnalytics.LOGGED, "wxf_daily_recharge"));
    }

    private static List<String> names(List<Pair<String, Bundle>> events) {
        List<String> names = new ArrayList<>();
        // Keeps the logged order and any duplicates.
        for (Pair<String, Bundle> e : events) names.add(e.first);
        return names;
    }

    private static List<String> roles(List<Pair<String, Bundle>> events, String name) {
        List<String> roles = new ArrayList<>();
        // Reads role_id from each event with this name, in logged order.
        for (Pair<String, Bundle> e : events) if (e.first.equals(name)) roles.add(e.second.getString("role_id"));
        return roles;
    }
}
