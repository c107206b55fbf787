/*
 * Tests the password-recovery dialog, the captcha that can come before an account login, and the
 * help screen's agreement links. Captchas are answered by reading, through reflection, the private
 * code field of the captcha singleton that drew the picture. Each refusal is checked by its toast
 * and by the server not having received the request. The success path then follows the server's
 * reply, for example by logging in with the password taken from the last mail.
 */
package com.wx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.wx.sdk.utils.CaptchaLetterUtils;
import com.wx.sdk.utils.CaptchaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Finding a password by e-mail, the captcha before login, and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class SdkPasswordCaptchaHelpTest extends SdkTestBase {

    /** The code last drawn on the captcha picture, as the user reads it off the screen. */
    private static String drawn(CaptchaUtils captcha) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is not there, so the test
        // fails loudly instead of answering blindly.
        Field code = CaptchaUtils.class.getDeclaredField("code");
        code.setAccessible(true);
        return (String) code.get(captcha);
    }

    private static void refused(Dialog dialog, String button, String toast) {
        // Only the main looper is idled between the click and the check, so the toast must come
        // from the click handling itself.
        click(dialog, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPasswordMailsANewPasswordForAKnownEmail() throws Exception {
        serverAccount("ann@example.com", "secret1");
        click(toAccountLogin(), "p_login_find_password");
        Dialog find = latestDialog();
        // The checks come in order: email, then captcha present, then captcha correct. Each step
        // fills one more field so the next check is reached.
        refused(find, "p_bt_find", "请输入邮箱");
        type(find, "p_email", "nobody@example.com");
        refused(find, "p_bt_find", "请输入验证码");
        type(find, "p_et_captcha", "1234");
        refused(find, "p_bt_find", "验证码错误");
        // None of the three refusals reached the server.
        assertTrue(server.received("/api/newresetpasswd").isEmpty());

        // The answer is typed in lower case, so this step passes only if the letter captcha check
        // ignores case.
        type(find, "p_et_captcha", drawn(CaptchaLetterUtils.getInstance()).toLowerCase());
        click(find, "p_bt_find");
        waitFor(() -> "该邮箱未绑定账号".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal for an unbound email leaves the dialog open with the captcha answer
        // still typed, so only the email needs changing.
        assertTrue(find.isShowing());

        type(find, "p_email", "ann@example.com");
        click(find, "p_bt_find");
        waitFor(() -> shown("p_login_username_et"));
        assertEquals("新密码已发送至 ann@example.com", ShadowToast.getTextOfLatestToast());
        String mail = server.lastMail("ann@example.com");
        // The new password is the text after the mail's last space; for a mail ending "is abc123"
        // it is "abc123".
        passwordLogin(latestDialog(), "ann@example.com", mail.substring(mail.lastIndexOf(' ') + 1));
    }

    @Test
    public void captchaBeforeLoginLetsOnlyTheRightAnswerThrough() throws Exception {
        serverAccount("alice01", "secret1");
        // With the captcha switched on, the login button opens the captcha dialog instead of
        // sending the login.
        WXSDK.getInstance().setCaptchaStatus(true);
        Dialog login = toAccountLogin();
        type(login, "p_login_username_et", "alice01");
        type(login, "p_login_password_et", "secret1");
        agree(login);
        click(login, "p_login_button");
        Dialog captcha = latestDialog();
        String code = drawn(CaptchaUtils.getInstance());
        // The leading "0" makes the answer differ from the drawn code whatever that code is.
        type(captcha, "p_et_result", "0" + code);
        refused(captcha, "p_bt_ok", "验证错误，请重新验证");
        assertEquals("", text(captcha, "p_et_result"));
        assertTrue(captcha.isShowing());
        // settle gives a login request time to arrive, so the empty list below means none was
        // sent, not that one is still in flight.
        settle();
        assertTrue(server.received("/api/login").isEmpty());
        assertNull(loggedIn);

        // The code is read again rather than reusing the earlier one, since a refusal may have
        // drawn a new picture.
        type(captcha, "p_et_result", drawn(CaptchaUtils.getInstance()));
        click(captcha, "p_bt_ok");
        waitFor(() -> loggedIn != null);
        assertEquals("alice01", loggedIn.getAccount());
    }

    @Test
    public void helpOpensTheAgreements() throws Exception {
        Dialog login = toAccountLogin();
        click(login, "p_iv_help");
        Dialog help = latestDialog();
        click(help, "p_ll_check_user");
        // The agreement pages open under the server's base URL, which setup stored as
        // platform_url.
        assertEquals(server.baseUrl() + "/userprotocol_new.html", shadowOf(activity).getNextStartedActivity().getDataString());
        click(help, "p_ll_check_private");
        assertEquals(server.baseUrl() + "/private_new.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The title bar leads back from help to the account login dialog.
        click(help, "p_title_ll");
        assertTrue(shown("p_login_username_et"));
    }
}
