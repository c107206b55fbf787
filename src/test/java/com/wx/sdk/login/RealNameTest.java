/*
 * Tests real-name certification after registering and the daily play-time limit that MinorGuard
 * keeps for minors. The server decides age from the ID number, and the SDK reports the time left
 * to /infant as ltime, which report reads in arrival order. Background timing is checked through
 * onPause and onResume. Time left stays frozen while paused unless SdkManager's
 * keepTimingInBackground is set; the last test resets that flag in a finally block so a failed
 * assertion cannot leave it on.
 */
package com.wx.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.wx.sdk.SdkTestBase;
import com.wx.sdk.WXSDK;
import com.wx.sdk.callback.PExitListener;
import com.wx.sdk.common.MinorGuard;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.utils.SPutils;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends SdkTestBase {

    /**
     * The server treats the first number as under 18 (checked in the first test) and the second as
     * an adult.
     */
    private static final String MINOR_ID = "110101201506011232", ADULT_ID = "110101199001011237";
    private String exited;

    private static String tips() {
        TextView tips = (TextView) view(latestDialog(), "p_tips_text");
        // Returns null when the latest dialog has no tips view.
        return tips == null ? null : tips.getText().toString();
    }

    /** The play time left in the n-th report the server received (1-based), once it has arrived. */
    private int report(int n) throws InterruptedException {
        waitFor(() -> server.received("/infant").size() >= n);
        // n is 1-based, so report(2) waits for two reports and reads the element at index 1.
        return Integer.parseInt(server.received("/infant").get(n - 1).get("ltime"));
    }

    @Test
    public void minorCertifiesAndPlaysUntilTimeOver() throws Exception {
        server.realNameRequired = true;
        // A three-second daily allowance lets the time-over tip appear well within waitFor's ten
        // seconds.
        server.minorDailySeconds = 3;
        server.minorNoticeSeconds = 1;
        WXSDK.getInstance().setExitListener(new PExitListener() {
            public void onExitSuccess(String msg) { exited = "time over"; }
            public void onExitFailure(String msg) { }
        });
        registerAndLogin("kid@example.com");
        Dialog certification = latestDialog();
        assertNotNull(view(certification, "p_certification_name"));
        click(certification, "p_certification_agree");
        // Submitting with empty fields is refused locally; the next assertions show that no
        // request was sent.
        click(certification, "p_certification_button");
        assertEquals("真实姓名或二代身份证号码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/api/verifyIdcard").isEmpty());

        type(certification, "p_certification_name", "张小明");
        type(certification, "p_certification_code", MINOR_ID);
        click(certification, "p_certification_button");
        waitFor(() -> loggedIn != null);
        assertFalse(certification.isShowing());
        assertTrue(Integer.parseInt(server.user(loggedIn.getUid()).get("age")) < 18);
        // The tip appears on its own when the time runs out, but the exit callback waits for its
        // button.
        waitFor(() -> "您今日的游戏时间已用完，请合理安排游戏时间".equals(tips()));
        assertEquals(null, exited);
        click(latestDialog(), "p_tips_button");
        assertEquals("time over", exited);
        List<Map<String, String>> reports = server.received("/infant");
        // The last report sent says no time is left.
        assertEquals("0", reports.get(reports.size() - 1).get("ltime"));
    }

    @Test
    public void adultGoesOnWithoutTimeLimit() throws Exception {
        server.realNameRequired = true;
        registerAndLogin("grown@example.com");
        Dialog certification = latestDialog();
        assertEquals(View.VISIBLE, view(certification, "p_title_back").getVisibility());
        click(certification, "p_certification_agree");
        type(certification, "p_certification_name", "王大明");
        type(certification, "p_certification_code", ADULT_ID);
        click(certification, "p_certification_button");
        waitFor(() -> loggedIn != null);
        assertFalse(certification.isShowing());
        WXSDK.getInstance().onPause();
        settle();
        // Pausing sends no time report for an adult.
        assertTrue(server.received("/infant").isEmpty());
    }

    @Test
    public void minorTimeStopsInBackgroundUnlessContinueInfantKeepsItRunning() throws Exception {
        registerAndLogin("teen@example.com");
        // Starts timing directly with 60 seconds left, without a server reply.
        MinorGuard.getInstance().start(60, 0, "", "");
        Thread.sleep(1500);
        WXSDK.getInstance().onPause();
        int left = report(1);
        assertTrue(left < 60);
        // The value reported on pause is also stored under a key made of today's date and the uid.
        assertEquals(left, SPutils.getUtils(activity).getInt("infant_time_" + PTools.getSimpleDateFormat() + loggedIn.getUid(), -1));
        Thread.sleep(1100);
        WXSDK.getInstance().onResume();
        WXSDK.getInstance().onPause();
        // The 1.1 s spent paused is not counted, and the immediate pause after resuming adds less
        // than a whole second, so the value is unchanged.
        assertEquals(left, report(2));

        MinorGuard.getInstance().start(60, 0, "", "");
        WXSDK.getInstance().onPause();
        // Starting again with 60 does not reset the clock; the stored time for today is what gets
        // reported.
        assertEquals(left, report(3));

        SdkManager.getInstance().keepTimingInBackground = true;
        try {
            WXSDK.getInstance().onResume();
            WXSDK.getInstance().onPause();
            Thread.sleep(2500);
            WXSDK.getInstance().onResume();
            // With the flag set, the 2.5 s spent in the background count, so the sixth report is
            // at least two below the earlier value.
            assertTrue(report(6) <= left - 2);
        } finally {
            SdkManager.getInstance().keepTimingInBackground = false;
        }
    }
}
