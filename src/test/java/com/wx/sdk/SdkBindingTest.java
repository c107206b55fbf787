/*
 * Tests binding a mobile number, both from the login dialog's bind link and from bindingMobile on
 * the rebate path, and binding an e-mail to a guest. Binding a mobile needs a code: sendCode types
 * MOBILE, taps "get code" and waits until the server holds a code for that number. The listener
 * stores the outcome in bindResult, "bound " plus the uid on success or the failure message, and
 * tests wait on that field. Two tests close the dialog while a request is still pending, then
 * check that the server still applies the binding and that no login follows.
 */
package com.wx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.wx.sdk.callback.PBindCallListener;
import com.wx.sdk.utils.PTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding a mobile number (from the login dialog and on the rebate path) and an e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SdkBindingTest extends SdkTestBase {

    private static final String MOBILE = "13800138000";
    private String bindResult;

    /** "Get code" with the mobile typed in; returns the code the phone receives. */
    private String sendCode(Dialog binding) throws InterruptedException {
        type(binding, "p_binding_mobile_number", MOBILE);
        click(binding, "p_binding_again");
        // The code request is asynchronous, so the wait ends once the server has stored a code for
        // the number.
        waitFor(() -> server.smsCode(MOBILE) != null);
        return server.smsCode(MOBILE);
    }

    private final PBindCallListener listener = new PBindCallListener() {
        // The uid is prefixed with "bound ", so a test can compare it with loggedIn.getUid() and
        // tell success from a failure message.
        public void onBindSucceed(String uid) { bindResult = "bound " + uid; }
        public void onBindFailure(String msg) { bindResult = msg; }
    };

    /** Logs alice01 in and opens the rebate path's mobile binding. */
    private Dialog loggedInRebateBinding() throws Exception {
        serverAccount("alice01", "secret1");
        passwordLogin(toAccountLogin(), "alice01", "secret1");
        // bindingMobile is called with alice01 logged in, so the binding dialog opens for that
        // account.
        WXSDK.getInstance().bindingMobile(listener);
        waitFor(() -> shown("p_binding_button"));
        return latestDialog();
    }

    private void logout() {
        later(3);
        WXSDK.getInstance().logout();
        loggedIn = null;
    }

    @Test
    public void mobileBoundFromTheLoginDialogThenLogsIn() throws Exception {
        serverAccount("alice01", "secret1");
        click(toAccountLogin(), "p_login_binding_tv");
        Dialog binding = latestDialog();
        click(binding, "p_binding_button");
        // With the fields empty, both buttons show a toast, and neither request reaches the
        // server.
        assertEquals("账号,密码,手机号,验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(binding, "p_binding_again");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/api/sendmobilecode").isEmpty() && server.received("/api/newbindmobile").isEmpty());

        type(binding, "p_binding_username_et", "alice01");
        type(binding, "p_binding_pwd_et", "secret1");
        String code = sendCode(binding);
        // While the code is pending, the button is disabled and counts down.
        assertFalse(view(binding, "p_binding_again").isEnabled());
        later(3);
        // 3 seconds after sending it shows 57, so the count starts from 60. After 60 more seconds
        // the original label returns and the button is enabled again.
        assertEquals("重新发送 57", text(binding, "p_binding_again"));
        later(60);
        assertEquals("获取验证码", text(binding, "p_binding_again"));
        assertTrue(view(binding, "p_binding_again").isEnabled());

        // Prefixing a 0 makes the code wrong. The server rejects it and stores no mobile.
        type(binding, "p_binding_code_et", "0" + code);
        click(binding, "p_binding_button");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.user("alice01").get("mobile"));
        type(binding, "p_binding_code_et", code);
        click(binding, "p_binding_button");
        // With the right code the SDK binds the number and then logs the account in.
        waitFor(() -> loggedIn != null);
        assertEquals(MOBILE, server.user("alice01").get("mobile"));

        String uid = loggedIn.getUid();
        logout();
        // After binding, the mobile number works as the login name with the same password.
        passwordLogin(toAccountLogin(), MOBILE, "secret1");
        assertEquals(uid, loggedIn.getUid());
    }

    @Test
    public void rebateBindingReportsTheBoundUidAndIsNotOfferedAgain() throws Exception {
        Dialog rebate = loggedInRebateBinding();
        assertEquals("alice01", text(rebate, "p_binding_username_et"));
        // On the rebate path the account is prefilled from the logged-in user and cannot be
        // edited.
        assertFalse(view(rebate, "p_binding_username_et").isEnabled());
        type(rebate, "p_binding_pwd_et", "secret1");
        type(rebate, "p_binding_code_et", sendCode(rebate));
        click(rebate, "p_binding_button");
        waitFor(() -> bindResult != null);
        assertEquals("bound " + loggedIn.getUid(), bindResult);
        // Success reports the bound uid to the listener and closes the dialog.
        assertFalse(rebate.isShowing());

        bindResult = null;
        WXSDK.getInstance().bindingMobile(listener);
        // The number is already bound, so a second call goes straight to the listener with a
        // failure message.
        waitFor(() -> bindResult != null);
        assertEquals("绑定过手机号了", bindResult);
    }

    @Test
    public void leavingTheRebateBindingBeforeTheServerAnswersLeavesTheAppRunning() throws Exception {
        Dialog rebate = loggedInRebateBinding();
        type(rebate, "p_binding_mobile_number", MOBILE);
        // performClick is used and the close is tapped at once, so the dialog is gone while the
        // code request is still pending.
        view(rebate, "p_binding_again").performClick();
        click(rebate, "p_iv_right_close");
        waitFor(() -> server.smsCode(MOBILE) != null);
        settle();
        // Closing the dialog reports a cancel message to the listener.
        assertEquals("用户取消", bindResult);

        WXSDK.getInstance().bindingMobile(listener);
        // The wait requires a new dialog, not the one just closed.
        waitFor(() -> latestDialog() != rebate && shown("p_binding_button"));
        Dialog again = latestDialog();
        type(again, "p_binding_pwd_et", "secret1");
        type(again, "p_binding_mobile_number", MOBILE);
        type(again, "p_binding_code_et", server.smsCode(MOBILE));
        view(again, "p_binding_button").performClick();
        click(again, "p_iv_right_close");
        // The server still binds the number even though the dialog was closed before its answer.
        waitFor(() -> MOBILE.equals(server.user("alice01").get("mobile")));
        settle();
        assertEquals("用户取消", bindResult);
    }

    @Test
    public void leavingTheLoginBindingBeforeTheServerAnswersLeavesTheAppRunning() throws Exception {
        serverAccount("alice01", "secret1");
        click(toAccountLogin(), "p_login_binding_tv");
        Dialog binding = latestDialog();
        type(binding, "p_binding_username_et", "alice01");
        type(binding, "p_binding_pwd_et", "secret1");
        type(binding, "p_binding_code_et", sendCode(binding));
        view(binding, "p_binding_button").performClick();
        // Tapping the title leaves the dialog while the bind request is pending. The binding still
        // lands, but no login follows.
        click(binding, "p_title_ll");
        waitFor(() -> MOBILE.equals(server.user("alice01").get("mobile")));
        settle();
        assertNull(loggedIn);
    }

    @Test
    public void guestBindsAnEmailThenTheEmailLogsIn() throws Exception {
        WXSDK.getInstance().login();
        waitFor(() -> shown("p_ll_tourist"));
        click(latestDialog(), "p_ll_tourist");
        waitFor(() -> shown("p_bt_binding"));
        click(latestDialog(), "p_bt_binding");
        Dialog email = latestDialog();
        click(email, "p_bt_ok");
        // An empty e-mail shows the toast from the app's resources, and no bind request is sent.
        assertEquals(PTools.getResString(activity, "p_c_email_is_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/api/newbindemail").isEmpty());

        type(email, "p_email", "guest@example.com");
        click(email, "p_bt_ok");
        waitFor(() -> loggedIn != null);
        String uid = loggedIn.getUid();
        assertEquals("guest@example.com", server.user(uid).get("email"));

        logout();
        // The guest logs in with the bound e-mail and the password the server holds for the guest
        // account.
        passwordLogin(toAccountLogin(), "guest@example.com", server.user(uid).get("password"));
        assertEquals(uid, loggedIn.getUid());
    }
}
