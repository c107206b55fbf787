/*
 * Tests the pay dialog that WXSDK.pay opens for a logged-in user. It checks the method list built
 * from the server's pay types, and that Google Play hands the SDK's order id to the third-party
 * listener. It also checks that other methods fetch a pay URL from the server and open it in a
 * browser. Closing the dialog and a real-name refusal are both reported through the pay listener.
 * The listeners are installed after the base setup has initialised the SDK and before each test
 * logs in.
 */
package com.wx.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.sdk.SdkTestBase;
import com.wx.sdk.WXSDK;
import com.wx.sdk.callback.PPayListener;
import com.wx.sdk.callback.PThirdListener;
import com.wx.sdk.model.PayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest extends SdkTestBase {

    /**
     * Order ids reported by the two listeners; null means that callback never fired in the test.
     */
    private String failedOrder, googleOrder;

    @Before
    public void listen() {
        WXSDK.getInstance().setPayListener(new PPayListener() {
            public void onPaySuccess(String message, String orderId) { }
            public void onPayFailure(String message, String orderId) { failedOrder = orderId; }
        });
        WXSDK.getInstance().setThirdListener(new PThirdListener() {
            public void onGGLoginListener() { }
            public void onGGBindingListener() { }
            public void onGGPayListener(String orderId) { googleOrder = orderId; }
            public void onCheckOrderListener(boolean flag) { }
        });
    }

    /**
     * The game's order id "cp-1" comes back as cp_order_id on the server's order, which links the
     * SDK's order to it.
     */
    private static PayInfo order() {
        PayInfo info = new PayInfo();
        info.setOrder("cp-1");
        info.setMoney("6.00");
        info.setProductName("60钻石");
        info.setRoleid("r1");
        info.setRolename("勇者");
        info.setServerid("s1");
        info.setWaresid("diamond60");
        return info;
    }

    private Dialog pay() throws InterruptedException {
        WXSDK.getInstance().pay(order());
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_pay_list") != null);
        // settle lets the pay-type reply fill the list after the dialog first appears.
        settle();
        return latestDialog();
    }

    /** The label of the i-th pay method, as the list shows it. */
    private static String row(Dialog dialog, int i) {
        ListView list = (ListView) view(dialog, "p_pay_list");
        // getView builds a fresh row from the adapter, so any row's label can be read even if that
        // row is not laid out on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(dialog.getContext().getResources()
                .getIdentifier("p_pay_list_desc", "id", dialog.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void googlePlayHandsTheSdkOrderToTheThirdPartyListener() throws Exception {
        registerAndLogin("buyer@example.com");
        Dialog dialog = pay();
        assertEquals("60钻石", ((TextView) view(dialog, "p_pay_name")).getText().toString());
        assertEquals("6.00", ((TextView) view(dialog, "p_pay_price")).getText().toString());
        // With the server's default pay types, Google Play is the first row.
        assertEquals("Google Play", row(dialog, 0));
        ListView list = (ListView) view(dialog, "p_pay_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertNotNull(googleOrder);
        // The id the listener gets is the server's own order id, which maps back to the game's
        // order.
        assertEquals("cp-1", server.order(googleOrder).get("cp_order_id"));
        assertFalse(dialog.isShowing());
        assertNull(failedOrder);
    }

    @Test
    public void otherMethodOpensTheServersPayPage() throws Exception {
        server.payTypes.clear();
        // Leaves a single method, type "2" with an empty label, so row 0 is that method.
        server.payTypes.put("2", "");
        registerAndLogin("buyer@example.com");
        Dialog dialog = pay();
        ListView list = (ListView) view(dialog, "p_pay_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> !dialog.isShowing());
        String order = server.received("/api/getPayUrl").get(0).get("order_id");
        assertEquals("cp-1", server.order(order).get("cp_order_id"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The opened page is the server's pay URL, carrying the server order id and the chosen pay
        // type.
        assertEquals(server.baseUrl() + "/pay?order_id=" + order + "&pay_type=2", page.getDataString());
        assertNull(googleOrder);
    }

    @Test
    public void labelFollowsThePayTypeAndClosingReportsFailure() throws Exception {
        server.payTypes.clear();
        // Types with an empty label show the SDK's built-in name: "1" online, "15" Google Play,
        // "2" WeChat, "3" Alipay. Type "4" shows the label given here. The rows come in the order
        // the types are put in.
        for (String type : new String[]{"1", "15", "2", "3"}) server.payTypes.put(type, "");
        server.payTypes.put("4", "网银支付");
        registerAndLogin("buyer@example.com");
        Dialog dialog = pay();
        assertEquals(List.of("在线支付", "Google Play 支付", "微信支付", "支付宝支付", "网银支付"),
                List.of(row(dialog, 0), row(dialog, 1), row(dialog, 2), row(dialog, 3), row(dialog, 4)));
        // Closed while the tapped method's pay page is on its way: the late page is not opened.
        ListView list = (ListView) view(dialog, "p_pay_list");
        // Taps row 2 (type "2") and closes the dialog before the reply carrying its pay URL has
        // been handled.
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(dialog, "p_title_back");
        assertFalse(dialog.isShowing());
        // Closing reports a failure carrying the game's order id.
        assertEquals("cp-1", failedOrder);
        waitFor(() -> !server.received("/api/getPayUrl").isEmpty());
        settle();
        // The late pay URL reply is handled after settle, yet no browser is started from it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusalForWantOfRealNameReportsFailureAndOpensCertification() throws Exception {
        registerAndLogin("buyer@example.com");
        // Switched on only after login, so registering goes through and the pay request is the one
        // refused.
        server.realNameRequired = true;
        WXSDK.getInstance().pay(order());
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_certification_name") != null);
        // The refusal both opens the certification dialog and reports failure with the game's
        // order id.
        assertEquals("cp-1", failedOrder);
    }
}
