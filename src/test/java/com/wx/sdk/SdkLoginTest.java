package com.wx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest extends SdkTestBase {

    @Test
    public void initSucceedsAndFirstLoginShowsChooser() throws Exception {
        assertEquals("ok", initResult);
        WXSDK.getInstance().login();
        waitFor(() -> latestDialog() != null && view(latestDialog(), "p_switch_account_more") != null);
        Dialog chooser = latestDialog();
        click(chooser, "p_switch_account_more");
        waitFor(() -> view(latestDialog(), "p_login_username_et") != null);
        assertNotNull(view(latestDialog(), "p_login_register_tv"));
    }
}
