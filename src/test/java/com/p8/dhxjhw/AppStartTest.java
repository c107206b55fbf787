/*
 * Robolectric tests of app start-up against a fake server. They check that the privacy dialog
 * holds back init, that declining finishes the game activity, and that the config request falls
 * back from a primary host to a backup before it reports failure. Helpers from AppTestBase launch
 * the activities, click dialog views, send calls from the game and read the messages the SDK
 * returns to it.
 */
package com.p8.dhxjhw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.wx.common.tools.SpTools;
import com.xz.game.P8HWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void agreeingToPrivacyGoesOnToInitAndSecondLaunchSkipsIt() throws Exception {
        launch();
        Dialog deal = latestDialog();
        game("{\"sdkCall\":\"init\"}");
        // Init waits for privacy consent, so no initFinish has been sent yet.
        assertTrue(toGame("initFinish").isEmpty());
        click(deal, "p_bt_agree");
        waitFor(() -> !toGame("initFinish").isEmpty());
        assertEquals("1", toGame("initFinish").get(0).getString("sdk"));

        // Init stores the server URLs through SpTools under these keys; the SDK reads them back
        // from the same store.
        assertEquals(server.generalUrl(), SpTools.getInstance().getString("general_url"));
        assertEquals(server.baseUrl(), SpTools.getInstance().getString("platform_url"));

        launch();
        // No new dialog appears on the second launch, so the latest is still the first one.
        assertEquals(deal, latestDialog());
        // loginSwitch is requested once per launch, so two launches make two requests.
        assertEquals(2, server.received("/api/loginSwitch").size());
    }

    @Test
    public void decliningPrivacyClosesTheApp() throws Exception {
        Activity game = launch();
        click(latestDialog(), "p_bt_disagree");
        click(latestDialog(), "p_bt_disagree");
        assertTrue(game.isFinishing());
        settle();
        // Declining ends start-up before any server request.
        assertTrue(server.received("/api/loginSwitch").isEmpty());
    }

    @Test
    public void configFallsBackToTheBackupHostAndShowsNetworkErrorWhenBothFail() throws Exception {
        server.downHosts.add("config-primary.example");
        launch();
        // With only the primary down, the backup host serves the config and the privacy dialog
        // still appears.
        assertNotNull(view(latestDialog(), "p_bt_agree"));

        server.downHosts.add("config-backup.example");
        // Both hosts are now down, so the splash shows the network error and starts no activity.
        Activity splash = splash();
        waitFor(() -> view(latestDialog(), "p_tips_text") != null);
        assertEquals("网络连接失败,请检查网络后重试", ((TextView) view(latestDialog(), "p_tips_text")).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void configFailingInTheGameTellsTheGameInitFailed() throws Exception {
        Activity splash = splash();
        // Waits for the splash to hand off before taking the hosts down, so the game activity
        // meets the failure and the splash does not.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        server.downHosts.add("config-primary.example");
        server.downHosts.add("config-backup.example");
        Robolectric.buildActivity(P8HWActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        game("{\"sdkCall\":\"init\"}");
        waitFor(() -> !toGame("initFinish").isEmpty());
        // success "0" tells the game that init failed.
        assertEquals("0", toGame("initFinish").get(0).getString("success"));
    }
}
